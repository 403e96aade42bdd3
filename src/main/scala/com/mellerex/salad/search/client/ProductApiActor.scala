/*
 * An Akka actor trait that answers GetProduct messages by fetching a product summary over HTTP and
 * replying with either the decoded product or ProductNotFound. getPid builds the request URI from
 * the locale's country and the product id, then runs it through pipeline, which logs, sends,
 * forces a JSON media type and decodes with unmarshalProd. The result is piped back to the asking
 * sender as a future, so the actor does not block while waiting. The Ps case classes mirror the
 * remote JSON and convert into PublicDomain search types, choosing the product name by language.
 */
package com.mellerex.salad.search.client

import akka.event.LoggingReceive
import akka.pattern.pipe
import com.netaporter.locale.{Countries, DE, FR, Language, NAP, ZH}
import com.netaporter.salad.core.ClientDirectives
import com.netaporter.salad.core.RoutingDirectives.Locale
import com.mellerex.salad.search.SaladJsonProtocol
import com.mellerex.salad.search.client.ProductApiActor.{GetProduct, PsProduct, ProductNotFound}
import com.mellerex.salad.search.routing.PublicDomain
import com.mellerex.salad.search.routing.PublicDomain.{SearchDesigner, SearchPrice}

import spray.client.pipelining._
import spray.http.MediaTypes.`application/json`
import spray.http.{HttpResponse, StatusCodes, Uri}
import spray.httpx.{SprayJsonSupport, UnsuccessfulResponseException}

import scala.concurrent.Future

object ProductApiActor {
  case class PsProduct(productId: String, channelId: String, name: PsI18nString, designer: PsDesigner, slugs: Seq[String], onSale: Boolean, price: PsPrice) {
    /**
     * Slugs are passed on as badges, and the name is resolved for the given language.
     */
    def toSearchProduct(lang: Language): PublicDomain.SearchProduct = {
      PublicDomain.SearchProduct(
        productId = productId,
        name = name.toString(lang),
        designer = designer.toSearchDesigner,
        badges = slugs,
        onSale = onSale,
        price = price.toSearchPrice
      )
    }
  }

  case class PsI18nString(en: String, de: String, fr: String, zh: String) {
    /**
     * Only DE, FR and ZH pick their own field; any other language falls back to the English
     * string.
     */
    def toString(lang: Language) = lang match {
      case DE => de
      case FR => fr
      case ZH => zh
      case _  => en
    }
  }

  case class PsDesigner(name: String) {
    def toSearchDesigner: SearchDesigner = SearchDesigner(name = name)
  }

  case class PsPrice(currency: String,
                     divisor: Int,
                     discountPercent: Option[Int],
                     net: Int,
                     gross: Int,
                     tax: Int,
                     duty: Int,
                     originalNet: Int,
                     originalGross: Int,
                     originalTax: Int,
                     originalDuty: Int) {

    def toSearchPrice: SearchPrice = {
      SearchPrice(
        currency = currency,
        divisor = divisor,
        discountPercent = discountPercent,
        net = net,
        gross = gross,
        tax = tax,
        duty = duty,
        originalNet = originalNet,
        originalGross = originalGross,
        originalTax = originalTax,
        originalDuty = originalDuty
      )
    }
  }

  case class GetProduct(pid: Int, locale: Locale)

  case class ProductNotFound(pid: Int)

}

trait ProductApiActor extends HttpClient with LoggingPipelines with SprayJsonSupport with SaladJsonProtocol with ClientDirectives {

  val countries = Countries(NAP)

  /**
   * Lazy so it is built on first use, after unmarshalProd below has been initialised; a strict val
   * would read it while it is still null.
   */
  lazy val pipeline = colourLogRequest ~> sendReceive(transport) ~> colourLogResponse ~> forceMediaType(`application/json`) ~> unmarshalProd

  // 404 means no such product; any other non-OK status fails the request
  val unmarshalProd: HttpResponse => Option[PsProduct] = { r =>
    r.status match {
      case StatusCodes.NotFound => None
      case StatusCodes.OK       => Some(unmarshal[PsProduct].apply(r))
      case _                    => throw new UnsuccessfulResponseException(r)
    }
  }

  def receive = LoggingReceive {
    case GetProduct(pid, locale) =>
      // A None result becomes ProductNotFound(pid); a failed future, such as a non-OK status,
      // reaches the sender as a failure through pipeTo.
      getPid(pid, locale).map(_.getOrElse(ProductNotFound(pid))) pipeTo sender
  }

  def getPid(pid: Int, locale: Locale): Future[Option[PsProduct]] = {
    // The channel is looked up from the country code, which is also sent lowercased as the country
    // parameter, e.g. FR becomes fr.
    val channelId = countries.channel(locale.country.code)
    val uri = Uri(s"${settings.productApi.uri}/products/saleProductSummary/") withQuery (
      "channelId" -> channelId.toString,
      "productId" -> pid.toString,
      "country" -> locale.country.code.toLowerCase()
    )
    pipeline(Get(uri))
  }

}
