package com.mellerex.salad.search.app

import akka.actor.{Actor, ActorLogging, ActorRef, ReceiveTimeout}
import akka.event.LoggingReceive
import com.mellerex.salad.search.Settings
import com.mellerex.salad.search.app.ProductAggregator.{Enrichable, Enriched, NotEnriched}
import com.mellerex.salad.search.client.ProductApiActor.{GetProduct, ProductNotFound, PsProduct}
import com.mellerex.salad.search.client.SearchSolrCoreActor.SearchResults
import com.mellerex.salad.search.routing.PublicDomain
import com.mellerex.salad.search.routing.PublicDomain.SearchProduct
import com.netaporter.salad.core.RoutingDirectives.Locale

/**
 * Handles one search: expects one SearchResults, then one PsProduct or ProductNotFound per doc, then
 * replies once and stops.
 */
class ProductAggregator(replyTo: ActorRef, locale: Locale, psApiClient: ActorRef) extends Actor with ActorLogging {

  val settings = Settings(context.system)

  import settings.prodAggregationTimeout
  // Akka resets this timeout on every message, so it limits the wait between replies, not the
  // whole aggregation.
  context.setReceiveTimeout(prodAggregationTimeout)
  var result: Seq[Enrichable] = Seq.empty

  override def receive = LoggingReceive {

    case ReceiveTimeout =>
      log.error("Timed out whilst enriching products {}", result)
      context.stop(self)

    // A missing product is left out of the reply, and the others are still answered.
    case ProductNotFound(pid) =>
      // Should we retry?
      result = result.filterNot { case p: NotEnriched => p.productId == pid.toString; case _ => false }
      checkForFinished

    // When we get some results, call the products API for each of them
    case SearchResults(total, docs) =>
      if(docs.isEmpty) sendResponse
      // Order follows docs, so the reply keeps the search ranking whatever order PS API responses
      // arrive in.
      result = docs.map(doc => NotEnriched(doc.productId.toString, doc.channelId.toString))
      docs.foreach( doc => psApiClient ! GetProduct(doc.productId, locale))

    case psProd: PsProduct =>

      // If we get a result add it to our enriched Product list
      val enrich: Seq[Enrichable] = result.map {
        // Every unenriched entry with both ids is replaced, so duplicate docs are filled by one
        // response.
        case p: NotEnriched if p.productId == psProd.productId && p.channelId == psProd.channelId =>
          Enriched(psProd.toSearchProduct(locale.lang))
        case x => x
      }

      // Check that we actually managed to enrich something using the PS API, if not we are in trouble stop the actor
      if (result == enrich) {
        log.error("Received unexpected product {} whilst enriching {}", psProd, result)
        context.stop(self)
      }

      result = enrich
      checkForFinished
  }

  override def unhandled(x: Any): Unit = {
    context.stop(self)
    log.error("Stopping due to receiving unhandled message {}", x)
  }

  def sendResponse = {
    replyTo ! PublicDomain.SearchResultList(enrichedSoFar)
    context.stop(self)
  }

  /**
   * Finished once every entry is Enriched; for example, 3 docs need 3 matching PsProduct replies.
   */
  def checkForFinished = if (enrichedSoFar.size == result.size) sendResponse

  def enrichedSoFar: Seq[PublicDomain.SearchProduct] = result.collect { case Enriched(prod) => prod }
}

object ProductAggregator {

  sealed trait Enrichable { def toProduct: Product }

  case class NotEnriched(productId: String, channelId: String) extends Enrichable {
    def toProduct = throw new NoSuchElementException("Cannot covert search result to product as it not been enriched with data from PS API")
  }

  case class Enriched(prod: SearchProduct) extends Enrichable {
    def toProduct = prod
  }
}
