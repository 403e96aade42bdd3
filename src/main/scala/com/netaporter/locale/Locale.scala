package com.netaporter.locale

sealed trait Language
case object EN extends Language
case object DE extends Language
case object FR extends Language
case object ZH extends Language

object Language {
  val all: Seq[Language] = Seq(EN, DE, FR, ZH)
}

sealed trait Business
case object NAP extends Business

case class Country(code: String)

/**
 * The countries a business sells to, each served by one numeric sales channel.
 */
class Countries(channels: Map[String, Int]) {
  def get(code: String): Option[Country] = channels.get(code).map(_ => Country(code))

  def channel(code: String): Int = channels(code)
}

object Countries {
  // Channel 1 serves the international shop, channel 2 the American one
  def apply(business: Business): Countries = business match {
    case NAP => new Countries(Map("GB" -> 1, "DE" -> 1, "FR" -> 1, "CN" -> 1, "US" -> 2))
  }
}
