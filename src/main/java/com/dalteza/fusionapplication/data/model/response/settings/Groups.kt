package com.dalteza.fusionapplication.data.model.response.settings

import dh.c_2
import java.io.Serializable

class Groups : Serializable {
    /**
     * Stays null until assigned; an absent list is never replaced with an empty one.
     */
    @c_2("groups")
    var groups: List<Group>? = null

}
