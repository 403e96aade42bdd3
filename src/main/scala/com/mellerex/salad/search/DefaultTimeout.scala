/*
 * Supplies any actor that mixes this in with an implicit ask timeout a little longer than the
 * configured client request timeout.
 */
package com.mellerex.salad.search

import akka.actor._
import akka.util.Timeout

trait DefaultTimeout {
  this: Actor ⇒
  // The client request timeout plus 10%
  implicit val timeout: Timeout = Timeout((context.system.settings.config.getMilliseconds("spray.can.client.request-timeout") * 11) / 10)
}
