/*
 * Pipeline steps that log a client request's method and URI and a response's coloured status, each
 * passing its value through unchanged.
 */
package com.mellerex.salad.search.client

import akka.actor.ActorLogging
import spray.http.{HttpRequest, HttpResponse, StatusCode}

trait LoggingPipelines {
  this: ActorLogging =>
  import LoggingPipelines.colour

  def colourLogRequest: HttpRequest => HttpRequest = { request =>
    log.info("{} {}", request.method, request.uri)
    request
  }

  def colourLogResponse: HttpResponse => HttpResponse = { response =>
    log.info(colour(response.status, response.status.toString))
    response
  }
}

object LoggingPipelines {
  def colour(status: StatusCode, text: String): String = {
    // Status 404 / 100 = 4 gives yellow, while 1xx and 5xx both fall to red.
    val code = status.intValue / 100 match { case 2 => Console.GREEN case 3 => Console.CYAN case 4 => Console.YELLOW case _ => Console.RED }
    code + text + Console.RESET
  }
}
