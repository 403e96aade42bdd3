package com.mellerex.salad.search.client

import akka.actor.{Actor, ActorLogging}
import akka.io.IO
import com.mellerex.salad.search.{DefaultTimeout, Settings}
import spray.can.Http

import scala.concurrent.ExecutionContext

/**
 * The base of the actors that call outside servers over spray-can's client.
 */
trait HttpClient extends Actor with ActorLogging with DefaultTimeout {
  val settings = Settings(context.system)
  val transport = IO(Http)(context.system)
  implicit def ec: ExecutionContext = context.dispatcher
}
