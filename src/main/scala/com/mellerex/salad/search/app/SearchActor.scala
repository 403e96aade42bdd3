package com.mellerex.salad.search.app

import akka.actor._
import akka.event.LoggingReceive
import akka.pattern.ask
import com.netaporter.salad.core.CategoryActor.{CategoryLevel3Lookup, GetLevel3Lookup}
import com.netaporter.salad.core.RoutingDirectives.Locale
import com.mellerex.salad.search._
import com.mellerex.salad.search.client.SearchSolrCoreActor.SearchSolr
import com.mellerex.salad.search.routing.PublicDomain.{SearchResultList, NapSearchQuery}
import com.netaporter.locale.NAP

import scala.util.Success

object SearchActor {
  case class Search(query: NapSearchQuery, locale: Locale)
  case class SearchInLevel3s(query: NapSearchQuery, locale: Locale, navCat3s: Seq[Int])
}

class SearchActor(solrSearchClient: ActorRef, psApiClient: ActorRef, navCatCache: ActorRef) extends Actor with ActorLogging with DefaultTimeout {

  import context.dispatcher

  import com.mellerex.salad.search.app.SearchActor._

  // Don't need to do anything special, and certainly don't want to restart the child actors
  override val supervisorStrategy = SupervisorStrategy.stoppingStrategy

  override def receive: Receive = LoggingReceive {
    case Search(query, locale) if query.l1cat.nonEmpty =>
      // Captured now because sender changes once this receive returns, and the ask callback runs
      // later.
      val replyTo = sender
      (navCatCache ? GetLevel3Lookup(NAP, locale.country)).onComplete {
        case Success(CategoryLevel3Lookup(lookup)) =>
          // TODO - Support multiple level1 categories
          val navLevel3s = lookup.getOrElse(query.l1cat.head, Nil)
          // Sent back to self, so the aggregator is created while this actor handles a message
          self.tell(SearchInLevel3s(query, locale, navLevel3s), replyTo)
        // A failed ask or any other reply goes to unhandled, and this branch sends nothing back to
        // replyTo.
        case e =>
          unhandled(e)
      }
    case Search(query, locale) if query.l1cat.isEmpty =>
      searchAndAggregate(sender, query, locale)
    case SearchInLevel3s(query, locale, navLevel3s) =>
      searchAndAggregate(sender, query, locale, navLevel3s)
  }

  def waitingForAggregatedResults: Receive = LoggingReceive {
    case searchResults: SearchResultList =>
      context.stop(self) // No more work needs to be done
      context.parent ! searchResults
  }

  def toSolrQuery(query: NapSearchQuery, locale: Locale, navCat3s: Seq[Int]) = {
    val splitTerms = WordSplitter(locale).splitWords(query.terms)
    SearchSolr(splitTerms, query.brandIds, navCat3s, query.sizes, locale)
  }

  def searchAndAggregate(replyTo: ActorRef, query: NapSearchQuery, locale: Locale, navCat3s: Seq[Int] = Nil): Unit = {
    val solrQuery = toSolrQuery(query, locale, navCat3s)
    val aggregator = newAggregator(replyTo, locale)

    // Do the search
    solrSearchClient.tell(solrQuery, aggregator)
    // Aggregator sends back the results directly to the original sender
  }

  def newAggregator(replyTo: ActorRef, locale: Locale): ActorRef = {
    context.actorOf(Props(classOf[ProductAggregator], replyTo, locale, psApiClient))
  }

}
