/*
 * Checks WordSplitter for each locale's language: German compounds give the whole word and then
 * its parts, Chinese is segmented into words, and English splits on runs of spaces.
 */
package com.mellerex.salad.search.app

import com.netaporter.locale.{Country, DE, EN, ZH}
import com.netaporter.salad.core.RoutingDirectives.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class WordSplitterTest {

  @Test def splitsByTheLocalesLanguage(): Unit = {
    assertEquals(Seq("Lederjacke", "Leder", "jacke"), WordSplitter(Locale(DE, Country("DE"))).splitWords("Lederjacke"))
    assertEquals(Seq("黑色", "皮夹克"), WordSplitter(Locale(ZH, Country("CN"))).splitWords("黑色皮夹克"))
    assertEquals(Seq("leather", "jacket"), WordSplitter(Locale(EN, Country("GB"))).splitWords(" leather  jacket"))
  }

  /**
   * Whitespace-only input yields Seq(""), not Nil.
   */
  @Test def blankInputGivesOneEmptyWord(): Unit =
    assertEquals(Seq(""), WordSplitter(Locale(EN, Country("GB"))).splitWords("  "))
}
