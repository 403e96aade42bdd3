/*
 * Collects the spray-json formats for the public search results, the product API and Solr response
 * models, and error bodies, so any class mixing in this trait can read and write them as JSON
 * through implicit lookup.
 */
package com.mellerex.salad.search

import com.mellerex.salad.search.client.ProductApiActor.{PsProduct, PsPrice, PsDesigner, PsI18nString}
import com.mellerex.salad.search.client.SearchSolrCoreActor.{SearchResults, SolrDoc, SolrResponse}
import com.mellerex.salad.search.routing.PublicDomain.ErrorDto
import spray.json.DefaultJsonProtocol
import com.mellerex.salad.search.routing.PublicDomain.{SearchPrice, SearchProduct, SearchDesigner, SearchResultList}

trait SaladJsonProtocol extends DefaultJsonProtocol {
  // public domain
  implicit val searchDesigner = jsonFormat1(SearchDesigner.apply)
  implicit val searchPrice = jsonFormat11(SearchPrice.apply)
  implicit val searchProduct = jsonFormat6(SearchProduct.apply)
  implicit val searchResultList = jsonFormat1(SearchResultList.apply)

  // product-search incoming data domain
  implicit val psI18nString = jsonFormat4(PsI18nString.apply)
  implicit val psDesigner = jsonFormat1(PsDesigner.apply)
  implicit val psPrice = jsonFormat11(PsPrice.apply)
  implicit val psProduct = jsonFormat7(PsProduct.apply)

  // search core incoming data domain
  implicit val solrDoc = jsonFormat2(SolrDoc.apply)
  /**
   * The field names are passed explicitly, so the JSON keys are numFound and docs, bound in order
   * to the constructor parameters.
   */
  implicit val searchResults = jsonFormat(SearchResults.apply, "numFound", "docs")
  implicit val solrResponse = jsonFormat1(SolrResponse.apply)

  // exceptions
  implicit val error = jsonFormat1(ErrorDto.apply)
}
