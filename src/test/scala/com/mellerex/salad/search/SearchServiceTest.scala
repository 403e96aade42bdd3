/*
 * End-to-end tests that start StandIns and Boot once, in the companion object's initializer, then
 * query /api/search over plain HTTP and check the status and JSON body. products retries until the
 * service answers, so a test that calls it first can then use search directly.
 */
package com.mellerex.salad.search

import java.net.{HttpURLConnection, URL, URLEncoder}

import com.mellerex.salad.search.routing.PublicDomain.{ErrorDto, SearchProduct, SearchResultList}
import com.typesafe.config.ConfigFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import spray.json._
import stubs.StandIns

import scala.io.Source
import scala.util.Try

// The stand-ins and the service, each through its own start, once for all the tests
object SearchServiceTest extends SaladJsonProtocol {
  StandIns.main(Array.empty)
  Boot.main(Array.empty)
  val http = ConfigFactory.load().getConfig("salad.http")

  def search(query: String): (Int, JsValue) = {
    val url = new URL(s"http://${http.getString("interface")}:${http.getInt("port")}/api/search?$query")
    val connection = url.openConnection().asInstanceOf[HttpURLConnection]
    // Statuses of 400 and above put the body on the error stream, and getInputStream throws for
    // them.
    val body = if (connection.getResponseCode < 400) connection.getInputStream else connection.getErrorStream
    (connection.getResponseCode, JsonParser(Source.fromInputStream(body, "UTF-8").mkString))
  }

  // Waits for the service to bind
  def products(locale: String, terms: String, l1cat: String = ""): Seq[SearchProduct] = {
    // brandIds and sizes are sent empty, so they add no filter. l1cat brings its own &, so
    // &l1cat=1 yields sizes=&l1cat=1.
    val query = s"locale=$locale&terms=${URLEncoder.encode(terms, "UTF-8")}&brandIds=&sizes=$l1cat"
    // This makes up to 50 tries 200 ms apart until a connection succeeds, and any status counts as
    // success here. After 50 failures the outer get throws.
    val (status, json) = Iterator.continually { Thread.sleep(200); Try(search(query)) }.take(50).find(_.isSuccess).get.get
    assertEquals(200, status)
    json.convertTo[SearchResultList].data
  }
}

class SearchServiceTest {
  import SearchServiceTest._

  @Test def searchAnswersProductsInRankingOrder(): Unit = assertEquals(
    Seq(("1001", "Leather biker jacket", "Atelier Nord", 125000), ("1004", "Leather ankle boots", "Atelier Nord", 55000),
      ("1005", "Leather tote", "Maison Kiri", 76800)),
    products("en_GB", "leather jacket").map(p => (p.productId, p.name, p.designer.name, p.price.gross)))

  @Test def categorySearchKeepsToTheLevel1Category(): Unit =
    assertEquals(Seq("1001"), products("en_GB", "leather", "&l1cat=1").map(_.productId))

  @Test def termsAreSplitByTheLocalesLanguage(): Unit = {
    assertEquals(Seq("Bikerjacke aus Leder", "Stiefeletten aus Leder", "Shopper aus Leder"), products("de_DE", "Lederjacke").map(_.name))
    assertEquals(Seq("黑色皮夹克", "黑色真丝连衣裙", "黑色皮革托特包"), products("zh_CN", "黑色皮夹克").map(_.name))
  }

  @Test def badRequestsAnswer400WithAMessage(): Unit = {
    products("en_GB", "bound")
    // The first query lacks terms, and the second has terms with comma-separated brandIds. Each is
    // expected to answer 400 with a message.
    for (query <- Seq("locale=en_GB&brandIds=&sizes=", "locale=en_GB&terms=coat&brandIds=40,12&sizes=")) {
      val (status, json) = search(query)
      assertEquals(400, status)
      assert(json.convertTo[ErrorDto].message.nonEmpty)
    }
  }
}
