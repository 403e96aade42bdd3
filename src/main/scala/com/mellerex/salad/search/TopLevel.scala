/*
 * Builds the search service's actor tree: three client actors are created as children and passed
 * to a routing actor, which receives every message sent to this actor.
 */
package com.mellerex.salad.search

import akka.actor.{Props, Actor, ActorLogging}
import akka.io.IO
import com.netaporter.salad.core.CategoryActor
import com.mellerex.salad.search.client.{ProductApiActor, SearchSolrCoreActor}
import com.mellerex.salad.search.routing.ServiceActor
import spray.can.Http

class TopLevel extends Actor with ActorLogging {

  // Every message goes on to the REST routing actor
  def receive: PartialFunction[Any, Unit] = {
    // Forward keeps the original sender, so the router's replies go straight back to the caller.
    case m => restRouting forward m
  }

  val categoryActor = context.actorOf(Props(classOf[CategoryActor], IO(Http)(context.system)), "category-actor")

  val searchSolrClient = context.actorOf(Props(new SearchSolrCoreActor {}), "solr-search-client")

  val psApiClient = context.actorOf(Props(new ProductApiActor {}), "product-api")

  /**
   * Must stay after the three client vals, because vals initialise in order and an earlier line
   * would pass nulls.
   */
  val restRouting = context.actorOf(Props(classOf[ServiceActor], searchSolrClient, psApiClient, categoryActor), "rest-routing")

}
