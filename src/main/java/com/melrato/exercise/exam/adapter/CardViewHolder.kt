/*
 * Wraps a QuestionCardView so a RecyclerView can recycle it: binding sets the user type and then
 * loads the card, and actions are forwarded as named events.
 */
package com.melrato.exercise.exam.adapter

import androidx.recyclerview.widget.RecyclerView
import card.QuestionCardView

class CardViewHolder(private val cardView: QuestionCardView) : RecyclerView.ViewHolder(cardView.getView()) {
    fun bindCard(id: String, url: String, userType: Int) {
        cardView.setUserType(userType)
        cardView.load(id, url)
    }

    fun bindAction(name: String, params: String) {
        cardView.sendEvent(name, params)
    }

    fun getCardView() = cardView
}
