/*
 * Reads typed application settings from the actor system's configuration through an Akka
 * extension, so each actor system builds one Settings from its own config. Settings splits out the
 * nested sections into ProductApiSettings, SearchSolrSettings and Boosts. Each value is read
 * eagerly in a constructor, so a missing or mistyped key throws a config exception when the
 * extension is first created.
 */
package com.mellerex.salad.search

import akka.actor._
import com.typesafe.config.Config

import scala.concurrent.duration.{Duration, FiniteDuration, _}

class Settings(c: Config) extends Extension {
  /**
   * getMilliseconds parses duration strings into milliseconds, so "20 s" in config becomes 20000
   * ms here.
   */
  val routingTimeout: FiniteDuration = Duration(c.getMilliseconds("spray.can.server.request-timeout"), MILLISECONDS)
  val searchSolr: SearchSolrSettings = new SearchSolrSettings(c.getConfig("salad.solr.search"))
  val productApi: ProductApiSettings = new ProductApiSettings(c.getConfig("salad.yeti.product-api"))
  val germanDictionary: String = c.getString("salad.yeti.german-dictionary")
  /**
   * The boxed Long from getMilliseconds is unboxed with longValue before building the duration.
   */
  val prodAggregationTimeout: FiniteDuration = c.getMilliseconds("salad.yeti.product-aggregation.timeout").longValue.milliseconds
}

object Settings extends ExtensionId[Settings] with ExtensionIdProvider {
  override def lookup = Settings

  override def createExtension(system: ExtendedActorSystem) =
    new Settings(system.settings.config)
}

/**
 * Every boost key must exist and be numeric, or construction throws.
 */
class Boosts(config: Config) {
  val productId: Double       = config getDouble "product-id"
  val designer: Double        = config getDouble "designer"
  val name: Double            = config getDouble "name"
  val colourNav: Double       = config getDouble "colour-navigation"
  val classification: Double  = config getDouble "classification"
  val description: Double     = config getDouble "description"
  val keyword: Double         = config getDouble "keyword"
}

class ProductApiSettings(config: Config) {
  val uri: String = config getString "uri"
}

class SearchSolrSettings(config: Config) {
  val boosts: Boosts  = new Boosts(config getConfig "boosts")
  val nap: String     = config getString "nap"
}
