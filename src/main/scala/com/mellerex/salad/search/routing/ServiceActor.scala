/*
 * Serves one search endpoint under api/search: each request is logged, its locale and query
 * parameters become a NapSearchQuery, and that query goes with the locale to a child SearchActor
 * by ask. A SearchResultList reply is completed as JSON, while failures and rejections pass to the
 * search handlers.
 */
package com.mellerex.salad.search.routing

import akka.actor.{Actor, ActorContext, ActorLogging, ActorRef, Props}
import akka.pattern.ask
import com.mellerex.salad.search.app.SearchActor
import com.mellerex.salad.search.DefaultTimeout
import com.netaporter.salad.core.RoutingDirectives
import scala.concurrent.ExecutionContext
import spray.http.MediaTypes._
import spray.routing.HttpService

class ServiceActor(
  solrSearchClient: ActorRef,
  psApiClient: ActorRef,
  navCatCache: ActorRef
) extends HttpService with Actor with ActorLogging with LoggingDirectives with ErrorHandling with DefaultTimeout with RoutingDirectives {
  import PublicDomain._
  import SearchActor._

  override def actorRefFactory: ActorContext = context
  /**
   * runRoute makes mainRoute the actor's whole message handler, so every incoming HTTP message is
   * matched against it.
   */
  override def receive: Receive = runRoute(mainRoute)
  implicit def ec: ExecutionContext = context.dispatcher

  /**
   * The child is created once per ServiceActor and gets all three client refs.
   */
  val searchActor = context.actorOf(Props(classOf[SearchActor], solrSearchClient, psApiClient, navCatCache), "search-actor")

  val mainRoute =
    logRequestColour {
      handleExceptions(searchExceptionHandler) {
        handleRejections(searchRejectionHandler) {
          respondWithMediaType(`application/json`) {
            pathPrefix("api") {
              pathPrefix("search") {
                withLocale { implicit locale =>
                  // terms is required, and a missing value rejects the request; l1cat is optional.
                  parameters('terms, 'brandIds.as(seqOfInt), 'l1cat.as[Int].?, 'sizes.as(seqOfStr)).as(NapSearchQuery) { query =>
                    // A failed or timed-out ask future surfaces as an exception for
                    // searchExceptionHandler.
                    onSuccess(searchActor ? Search(query, locale)) {
                      case list: SearchResultList => complete(list)
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
}
