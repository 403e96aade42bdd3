package com.mellerex.salad.search

import akka.actor.{ActorSystem, Props}
import akka.io.IO
import spray.can.Http

/**
 * Starts the service: TopLevel handles the HTTP connections on the interface and port of
 * salad.http in application.conf.
 */
object Boot extends App {
  implicit val system = ActorSystem("salad-search")
  val http = system.settings.config.getConfig("salad.http")
  IO(Http) ! Http.Bind(system.actorOf(Props[TopLevel], "top-level"), http.getString("interface"), http.getInt("port"))
}
