/*
 * Turns a SearchSolr message into an edismax GET on the core's select handler and pipes the parsed
 * results, or the failure, back to the sender. Each request is logged and sent through the shared
 * transport. Its response is logged, relabelled as JSON whatever the server declared, and then
 * unmarshalled to SolrResponse. Query field boosts come from settings, and each non-empty filter
 * list becomes one fq parameter.
 */
package com.mellerex.salad.search.client

import akka.event.LoggingReceive
import akka.pattern.pipe
import com.mellerex.salad.search.SaladJsonProtocol
import com.mellerex.salad.search.client.SearchSolrCoreActor.{SearchSolr, SolrResponse}
import com.netaporter.locale.{Countries, NAP}
import com.netaporter.salad.core.ClientDirectives
import com.netaporter.salad.core.RoutingDirectives.Locale
import spray.client.pipelining._
import spray.http.MediaTypes.`application/json`
import spray.http.Uri
import spray.httpx.SprayJsonSupport

object SearchSolrCoreActor {
  case class SearchSolr(terms: Seq[String], brandIds: Seq[Int], navCat3s: Seq[Int], sizes: Seq[String], locale: Locale)

  case class SolrDoc(productId: Int, channelId: Int)

  case class SearchResults(total: Int, docs: Seq[SolrDoc])

  case class SolrResponse(response: SearchResults)
}

trait SearchSolrCoreActor extends HttpClient with LoggingPipelines with SprayJsonSupport with SaladJsonProtocol with ClientDirectives {

  lazy val pipeline = colourLogRequest ~> sendReceive(transport) ~> colourLogResponse ~> forceMediaType(`application/json`) ~> unmarshal[SolrResponse]

  def receive = LoggingReceive {
    case SearchSolr(terms, brandIds, navCat3s, sizes, locale) =>
      import settings.searchSolr.boosts._
      val qf = Seq("productId" -> productId, "designer" -> designer, "name" -> name, "colourNavigation" -> colourNav,
        "classification" -> classification, "description" -> description, "keyword" -> keyword)
      val filters = Seq("brandId" -> brandIds, "navCat3" -> navCat3s, "size" -> sizes,
        "channelId" -> Seq(Countries(NAP).channel(locale.country.code)))
      // Empty lists are dropped, so empty brandIds adds no fq. For example, brandIds 40 and 12
      // give fq=brandId:(40 OR 12).
      val fq = filters.collect { case (field, values) if values.nonEmpty => "fq" -> values.mkString(s"$field:(", " OR ", ")") }
      // Terms Seq(leather, jacket) give q=leather jacket, and qf joins field^boost pairs with
      // spaces. fl limits each returned doc to productId and channelId.
      val params = Seq("q" -> terms.mkString(" "), "defType" -> "edismax", "qf" -> qf.map { case (f, b) => s"$f^$b" }.mkString(" "),
        "fl" -> "productId,channelId", "wt" -> "json") ++ fq
      // The sender is the aggregator, which gets the docs in the core's ranking order, or the failure
      pipeline(Get(Uri(s"${settings.searchSolr.nap}/select") withQuery (params: _*))).map(_.response) pipeTo sender
  }
}
