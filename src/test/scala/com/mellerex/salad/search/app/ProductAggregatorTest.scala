/*
 * Drives a ProductAggregator with probes as its reply target and product API. The tests expect it
 * to ask for each doc's product, then reply once with a SearchResultList in the docs' order after
 * every product or not-found has arrived.
 */
package com.mellerex.salad.search.app

import akka.actor.{ActorSystem, Props}
import akka.testkit.TestProbe
import com.mellerex.salad.search.client.ProductApiActor._
import com.mellerex.salad.search.client.SearchSolrCoreActor.{SearchResults, SolrDoc}
import com.mellerex.salad.search.routing.PublicDomain.SearchResultList
import com.netaporter.locale.{Country, EN}
import com.netaporter.salad.core.RoutingDirectives.Locale
import org.junit.Assert.assertEquals
import org.junit.{After, Test}

class ProductAggregatorTest {
  implicit val system = ActorSystem("aggregator-test")
  /**
   * Each name gets its own TestProbe, because a multi-name val evaluates the right side once per
   * name.
   */
  val replyTo, psApi = TestProbe()
  val locale = Locale(EN, Country("GB"))
  val aggregator = system.actorOf(Props(classOf[ProductAggregator], replyTo.ref, locale, psApi.ref))

  def product(id: Int) = PsProduct(id.toString, "1", PsI18nString(s"en$id", "de", "fr", "zh"), PsDesigner("Atelier Nord"),
    Nil, false, PsPrice("GBP", 100, None, 1, 1, 0, 0, 1, 1, 0, 0))

  @After def shutdown(): Unit = system.shutdown()

  @Test def repliesInTheDocsOrderWhateverOrderTheProductsArriveIn(): Unit = {
    // Doc 7 outranks doc 3, and the products then arrive reversed, showing that the reply follows
    // doc order rather than arrival order.
    aggregator ! SearchResults(2, Seq(SolrDoc(7, 1), SolrDoc(3, 1)))
    assertEquals(Seq(7, 3), psApi.receiveN(2).map { case GetProduct(pid, _) => pid })
    aggregator ! product(3)
    aggregator ! product(7)
    assertEquals(Seq("en7", "en3"), replyTo.expectMsgType[SearchResultList].data.map(_.name))
  }

  @Test def noDocsAnswerAnEmptyList(): Unit = {
    aggregator ! SearchResults(0, Nil)
    replyTo.expectMsg(SearchResultList(Nil))
  }

  @Test def aMissingProductIsLeftOutAndTheOthersAnswered(): Unit = {
    aggregator ! SearchResults(2, Seq(SolrDoc(7, 1), SolrDoc(3, 1)))
    // Product 7 is answered as not found, so the reply holds only en3.
    aggregator ! ProductNotFound(7)
    aggregator ! product(3)
    assertEquals(Seq("en3"), replyTo.expectMsgType[SearchResultList].data.map(_.name))
  }
}
