package com.netaporter.salad.core

import spray.http.{ContentType, HttpEntity, HttpResponse, MediaType}

trait ClientDirectives {
  // Relabels the response body with the given media type, keeping its charset
  def forceMediaType(mediaType: MediaType): HttpResponse => HttpResponse = response =>
    response.withEntity(response.entity.flatMap(e => HttpEntity(ContentType(mediaType, e.contentType.definedCharset), e.data)))
}
