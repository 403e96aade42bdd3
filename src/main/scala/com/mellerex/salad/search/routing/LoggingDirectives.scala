/*
 * Logs each completed route's method, URI and status on one line, coloured by status class, when
 * the response is produced, and passes the response through unchanged.
 */
package com.mellerex.salad.search.routing

import akka.actor.ActorLogging
import com.mellerex.salad.search.client.LoggingPipelines.colour
import spray.routing.{Directive0, HttpService}

trait LoggingDirectives {
  this: HttpService with ActorLogging =>

  def logRequestColour: Directive0 = mapRequestContext { ctx =>
    ctx.withHttpResponseMapped { response =>
      log.info(colour(response.status, s"${ctx.request.method} ${ctx.request.uri} ${response.status}"))
      response
    }
  }
}
