/*
 * Wraps a CardView as a RecyclerView item. bindCard sets the position before loading the question
 * page, and callJsFunction forwards to the card.
 */
package com.melrato.exercise.question.adapter

import androidx.recyclerview.widget.RecyclerView
import cardview.CardView

class CardViewHolder(val cardView: CardView) :
    RecyclerView.ViewHolder(cardView.root) {

    fun bindCard(id: String, url: String, pos: Int) {
        cardView.setPosition(pos)
        cardView.loadCard(id, url)
    }

    fun callJsFunction(name: String, params: String) {
        cardView.callJs(name, params)
    }
}
