/*
 * A sub-category shown under a Home tab, known only by its title.
 */
package com.renrolix.blackbox.raastatourguide.model.multitab

class SubCat(val title: String)
