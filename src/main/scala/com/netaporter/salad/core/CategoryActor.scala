package com.netaporter.salad.core

import akka.actor.{Actor, ActorLogging, ActorRef}
import akka.event.LoggingReceive
import akka.pattern.pipe
import com.mellerex.salad.search.DefaultTimeout
import com.netaporter.locale.{Business, Countries, Country}
import com.netaporter.salad.core.CategoryActor._
import spray.client.pipelining._
import spray.http.MediaTypes.`application/json`
import spray.http.Uri
import spray.httpx.SprayJsonSupport._
import spray.json.DefaultJsonProtocol._
import spray.json.JsonFormat

import scala.concurrent.Future

object CategoryActor {
  case class GetLevel3Lookup(business: Business, country: Country)
  case class CategoryLevel3Lookup(lookup: Map[Int, Seq[Int]])

  // A node of the category API's navigation tree: level 1 categories hold level 2 ones, which hold level 3 ones
  case class NavCategory(id: Int, children: Seq[NavCategory])
  implicit val navCategory: JsonFormat[NavCategory] = lazyFormat(jsonFormat(NavCategory, "id", "children"))
}

/**
 * Maps each level 1 navigation category to the level 3 categories beneath it, fetched from the
 * category API once per business and channel.
 */
class CategoryActor(transport: ActorRef) extends Actor with ActorLogging with DefaultTimeout with ClientDirectives {
  import context.dispatcher

  val uri = context.system.settings.config.getString("salad.yeti.category-api.uri")
  val pipeline = sendReceive(transport) ~> forceMediaType(`application/json`) ~> unmarshal[Seq[NavCategory]]
  var lookups = Map.empty[(Business, Int), Future[Map[Int, Seq[Int]]]]

  def receive = LoggingReceive {
    case GetLevel3Lookup(business, country) =>
      val channelId = Countries(business).channel(country.code)
      // A failed fetch is not kept, so the next ask tries again
      lookups = lookups.filterNot(_._2.value.exists(_.isFailure))
      val lookup = lookups.getOrElse((business, channelId),
        pipeline(Get(Uri(uri) withQuery ("business" -> business.toString, "channelId" -> channelId.toString))).map(toLevel3Lookup))
      lookups += (business, channelId) -> lookup
      lookup.map(CategoryLevel3Lookup) pipeTo sender
  }

  def toLevel3Lookup(level1s: Seq[NavCategory]): Map[Int, Seq[Int]] =
    level1s.map(l1 => l1.id -> l1.children.flatMap(_.children).map(_.id)).toMap
}
