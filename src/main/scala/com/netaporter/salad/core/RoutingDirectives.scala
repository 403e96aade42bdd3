/*
 * Query-parameter deserializers for routes: a locale parsed from lang_COUNTRY, and comma-separated
 * lists of strings or ints.
 */
package com.netaporter.salad.core

import com.netaporter.locale.{Countries, Country, Language, NAP}
import com.netaporter.salad.core.RoutingDirectives.Locale
import spray.httpx.unmarshalling.{Deserializer, MalformedContent}
import spray.routing.Directive1
import spray.routing.Directives._

object RoutingDirectives {
  case class Locale(lang: Language, country: Country)
}

trait RoutingDirectives {

  // A locale such as en_GB: one of our languages and a country that NAP serves
  val localeDeserializer = new Deserializer[String, Locale] {
    // Only exactly two parts match. en_GB yields Locale(EN, Country(GB)), EN_GB fails because the
    // language must be lower case, and de_US passes because any NAP country pairs with any
    // language.
    def apply(value: String) = (value.split("_") match {
      case Array(lang, country) =>
        for (l <- Language.all.find(_.toString.toLowerCase == lang); c <- Countries(NAP).get(country)) yield Locale(l, c)
      case _ => None
    }).toRight(MalformedContent(s"Unknown locale '$value'"))
  }

  def withLocale: Directive1[Locale] = parameter('locale.as(localeDeserializer))

  // Comma-separated values; they are not sorted here
  private def csv(value: String): Seq[String] = if (value.isEmpty) Nil else value.split(",").toSeq

  val seqOfStr = Deserializer.fromFunction2Converter[String, Seq[String]](csv)

  /**
   * An empty value gives Nil, and "40,12" gives Seq(40, 12).
   */
  val seqOfInt = Deserializer.fromFunction2Converter[String, Seq[Int]](csv(_).map(_.toInt))
}
