/*
 * Plain holder for a link request push: link id plus both display names.
 */
package com.lordenor.app.data

data class LinkRequestPush(val linkId: String, val protocolName: String, val broadcastName: String)
