package com.renrolix.blackbox.raastatourguide.model.post

/**
 * A route as stored in the route table, under its own idFeed.
 */
class Route {
    var idFeed: String? = null
    var idUser: String? = null
    var name: String? = null
    var photoAvatar: String? = null
    var photoCover: String? = null
    var time: Long = 0
    var title: String? = null
    var text: String? = null
    var categoryName: String? = null
    var route: String? = null
    var points: String? = null
}
