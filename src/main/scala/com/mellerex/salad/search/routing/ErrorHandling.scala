package com.mellerex.salad.search.routing

import com.mellerex.salad.search.SaladJsonProtocol
import com.mellerex.salad.search.routing.PublicDomain.ErrorDto
import spray.http.{HttpEntity, HttpResponse}
import spray.http.MediaTypes.`application/json`
import spray.http.StatusCodes.{BadRequest, InternalServerError}
import spray.httpx.SprayJsonSupport
import spray.json._
import spray.routing.{ExceptionHandler, HttpService, MissingQueryParamRejection, RejectionHandler}

/**
 * Every error is answered as an ErrorDto in JSON.
 */
trait ErrorHandling extends SprayJsonSupport with SaladJsonProtocol {
  this: HttpService =>

  def searchExceptionHandler = ExceptionHandler {
    case e => complete(InternalServerError, ErrorDto(String.valueOf(e.getMessage)))
  }

  // spray answers a missing query parameter with 404; here it is a bad request. The other
  // rejections keep the status that spray gives them.
  def searchRejectionHandler = RejectionHandler {
    case MissingQueryParamRejection(name) :: _ =>
      complete(BadRequest, ErrorDto(s"Request is missing required query parameter '$name'"))
  } orElse RejectionHandler.Default.andThen(mapHttpResponse(toErrorDto)(_))

  def toErrorDto(response: HttpResponse): HttpResponse =
    response.withEntity(HttpEntity(`application/json`, ErrorDto(response.entity.asString).toJson.compactPrint))
}
