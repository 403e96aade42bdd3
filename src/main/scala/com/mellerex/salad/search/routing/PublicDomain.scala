/*
 * Defines the immutable search request, error and response shapes; a query rejects unsorted
 * filters on construction, and a result list nests products, each with a designer and a price.
 */
package com.mellerex.salad.search.routing

object PublicDomain {

  /**
   * Because only one ordering of each filter list is accepted, queries with equal filter sets
   * compare equal as case classes.
   */
  case class NapSearchQuery(terms: String, brandIds: Seq[Int], l1cat: Option[Int], sizes: Seq[String]) {
    // Callers must sort brandIds before construction; otherwise require throws.
    require(brandIds == brandIds.sorted, "brandIds must be sorted numerically ascending")
    // Strings sort lexically, so "10" must precede "9"; unsorted input throws
    // IllegalArgumentException.
    require(sizes == sizes.sorted, "sizes must be sorted numerically ascending")
  }

  case class ErrorDto(message: String)

  case class SearchResultList(data: Seq[SearchProduct])

  case class SearchProduct(productId: String, name: String, designer: SearchDesigner, badges: Seq[String],
                           onSale: Boolean, price: SearchPrice)

  case class SearchDesigner(name: String)

  /**
   * Current amounts and their original counterparts travel side by side, each sharing the one
   * divisor and currency.
   */
  case class SearchPrice(currency: String, divisor: Int, discountPercent: Option[Int], net: Int, gross: Int,
                         tax: Int, duty: Int, originalNet: Int, originalGross: Int, originalTax: Int, originalDuty: Int)

}
