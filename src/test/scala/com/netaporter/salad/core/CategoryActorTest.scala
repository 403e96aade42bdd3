/*
 * Checks that CategoryActor maps the category tree from level 1 to level 3 ids and reuses the kept
 * lookup for another country on the same channel without sending a second request.
 */
package com.netaporter.salad.core

import akka.actor.{ActorSystem, Props}
import akka.testkit.TestProbe
import com.netaporter.locale.{Country, NAP}
import com.netaporter.salad.core.CategoryActor.{CategoryLevel3Lookup, GetLevel3Lookup}
import org.junit.{After, Test}
import spray.http.{HttpRequest, HttpResponse}

class CategoryActorTest {
  implicit val system = ActorSystem("category-test")
  val transport, asker = TestProbe()
  val categories = system.actorOf(Props(classOf[CategoryActor], transport.ref))

  @After def shutdown(): Unit = system.shutdown()

  @Test def mapsLevel1ToLevel3AndKeepsTheLookup(): Unit = {
    asker.send(categories, GetLevel3Lookup(NAP, Country("GB")))
    transport.expectMsgType[HttpRequest]
    transport.reply(HttpResponse(entity = """[{"id": 1, "children": [{"id": 10, "children": [{"id": 101, "children": []},
      {"id": 102, "children": []}]}, {"id": 11, "children": [{"id": 111, "children": []}]}]}, {"id": 2, "children": []}]"""))
    // Level 1 id 1 collects 101 and 102 under 10 and 111 under 11, while id 2 has no children and
    // so maps to Nil.
    val lookup = CategoryLevel3Lookup(Map(1 -> Seq(101, 102, 111), 2 -> Nil))
    asker.expectMsg(lookup)

    // France is served by the same channel
    asker.send(categories, GetLevel3Lookup(NAP, Country("FR")))
    asker.expectMsg(lookup)
    transport.expectNoMsg()
  }
}
