/*
 * Splits search input into words by locale: Chinese goes through Lucene's smart Chinese analyzer,
 * German through a whitespace tokenizer plus a dictionary compound-word filter, and other
 * languages are split on whitespace. The Lucene splitters share the trait's recursive token
 * reader, and the companion object picks a splitter from the locale's language.
 */
package com.mellerex.salad.search.app

import com.netaporter.locale._
import com.netaporter.salad.core.RoutingDirectives.Locale
import com.mellerex.salad.search.Settings
import com.typesafe.config.ConfigFactory
import org.apache.lucene.analysis.compound.DictionaryCompoundWordTokenFilter
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute
import org.apache.lucene.analysis.{ TokenStream, WhitespaceTokenizer }
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer
import org.apache.lucene.util.{ Attribute, Version }

import scala.io.Source

object BasicWordSplitter extends WordSplitter {
  /**
   * Trimming first stops leading whitespace from yielding an empty first word, so "  red  dress "
   * gives Seq("red", "dress"); blank input gives Seq("").
   */
  def splitWords(input: String) = input.trim.split("\\s+").toSeq
}

object ChineseWordSplitter extends WordSplitter {
  def splitWords(input: String) = {
    val reader = new java.io.StringReader(input)
    val smartChineseAnalyzer = new SmartChineseAnalyzer(Version.LUCENE_34)
    val tokenStream = smartChineseAnalyzer.tokenStream("", reader)
    val attr = tokenStream.getAttribute(classOf[CharTermAttribute])
    readTokenStream(tokenStream, attr)
  }
}

// German is annoying due to huge compound words, so needs a dirty great dictionary
class GermanWordSplitter(germanWordsFileLocation: String) extends WordSplitter {
  /**
   * The word list is read once per instance, one dictionary entry per line of the classpath
   * resource.
   */
  val dict = Source.fromInputStream(getClass.getResourceAsStream(germanWordsFileLocation)).getLines().toSet

  def splitWords(input: String) = {
    import scala.collection.JavaConverters._

    val tokenStream = new WhitespaceTokenizer(Version.LUCENE_34, new java.io.StringReader(input))
    val tokenFilter = new DictionaryCompoundWordTokenFilter(Version.LUCENE_34, tokenStream, dict.asJava)
    val attr = tokenFilter.addAttribute(classOf[CharTermAttribute])

    readTokenStream(tokenFilter, attr)
  }
}

trait WordSplitter {
  def splitWords(input: String): Seq[String]

  // Recursively reads the `TokenStream` handed to it, extracting the string value of each `Token` in the stream
  final def readTokenStream(ts: TokenStream, a: Attribute): Seq[String] = {
    if (!ts.incrementToken()) Seq.empty
    else {
      // The stream updates the attribute in place on each incrementToken, so its text is read
      // before recursing; depth grows with token count.
      a.toString +: readTokenStream(ts, a)
    }
  }
}

object WordSplitter {
  val conf = new Settings(ConfigFactory.load())
  /**
   * Built once when the object initializes, so every German lookup shares one loaded dictionary.
   */
  val germanSplitter = new GermanWordSplitter(conf.germanDictionary)

  def apply(locale: Locale): WordSplitter = {
    locale.lang match {
      case ZH => ChineseWordSplitter
      case DE => germanSplitter
      case _ => BasicWordSplitter
    }
  }
}
