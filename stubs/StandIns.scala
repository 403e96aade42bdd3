// Stand-ins for the three outside servers that the service calls: the search core (a Solr server
// holding the product index), the product API and the category API. They serve stubs/data.json on
// the loopback port of the URLs in application.conf.
package stubs

import java.net.InetSocketAddress

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import com.typesafe.config.ConfigFactory
import spray.http.Uri
import spray.http.Uri.Query
import spray.json._

object StandIns extends App {
  val data = JsonParser(io.Source.fromFile("stubs/data.json", "UTF-8").mkString).asJsObject.fields
  val products = data("products").asInstanceOf[JsArray].elements
  val config = ConfigFactory.load()
  val solr = Uri(config.getString("salad.solr.search.nap"))
  val Filter = """(\w+):\((.*)\)""".r

  // The lower-case words of a doc's field
  def field(doc: JsValue, name: String): Seq[String] = words(doc.asJsObject.fields.getOrElse(name, JsNull))

  def words(value: JsValue): Seq[String] = value match {
    case JsString(s) => s.toLowerCase.split("[^\\p{L}\\p{N}-]+").filter(_.nonEmpty)
    case JsNumber(n) => Seq(n.toString)
    case JsArray(values) => values.flatMap(words)
    case JsObject(fields) => fields.values.toSeq.flatMap(words)
    case _ => Nil
  }

  // A doc matches when a term stands in a qf field, and scores the boosts of those fields; every fq must hold
  def select(q: Query): JsValue = {
    val terms = q.get("q").toSeq.flatMap(s => words(JsString(s)))
    val boosts = q.get("qf").toSeq.flatMap(_.split(" ")).map(_.split('^')).map(fb => fb(0) -> fb(1).toDouble)
    val filters = q.getAll("fq").map { case Filter(f, values) => f -> values.split(" OR ").map(_.toLowerCase).toSet }
    val scored = for {
      doc <- products if filters.forall { case (f, values) => field(doc, f).exists(values) }
      score = terms.map(t => boosts.collect { case (f, b) if field(doc, f).contains(t) => b }.sum).sum if score > 0
    } yield doc -> score
    val docs = scored.sortBy(-_._2).take(q.get("rows").fold(10)(_.toInt)).map { case (doc, _) =>
      JsObject(doc.asJsObject.fields.filterKeys(Set("productId", "channelId")))
    }
    JsObject("response" -> JsObject("numFound" -> JsNumber(scored.size), "docs" -> JsArray(docs: _*)))
  }

  def product(q: Query): Option[JsValue] = products.find { doc =>
    Seq("productId", "channelId").forall(f => q.get(f).exists(field(doc, f).contains))
  }.map { doc =>
    val fields = doc.asJsObject.fields
    JsObject(fields.filterKeys(Set("name", "designer", "slugs", "onSale", "price")) ++
      Seq("productId", "channelId").map(f => f -> JsString(fields(f).toString)))
  }

  val server = HttpServer.create(new InetSocketAddress(solr.authority.host.address, solr.authority.port), 0)

  def serve(path: String)(answer: Query => Option[JsValue]) = server.createContext(path, new HttpHandler {
    def handle(exchange: HttpExchange) = {
      val body = answer(Query(Option(exchange.getRequestURI.getRawQuery)))
      val bytes = body.getOrElse(JsObject()).compactPrint.getBytes("UTF-8")
      exchange.getResponseHeaders.add("Content-Type", "application/json; charset=UTF-8")
      exchange.sendResponseHeaders(if (body.isDefined) 200 else 404, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    }
  })

  serve(s"${solr.path}/select")(q => Some(select(q)))
  serve(s"${Uri(config.getString("salad.yeti.product-api.uri")).path}/products/saleProductSummary/")(product)
  serve(Uri(config.getString("salad.yeti.category-api.uri")).path.toString)(q =>
    q.get("channelId").flatMap(data("categories").asJsObject.fields.get))
  server.start()
}
