/*
 * Binds each Chat message to an item_chat row: an avatar with 5dp rounded corners, then the
 * nickname, addTime and message text.
 */
package app.chapter.adapter

import android.view.ViewGroup
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Chat
import com.zero.liquor.educate.R

/**
 * 聊天适配器
 */
class ChatAdapter : BaseQuickAdapter<Chat, BaseViewHolder>(R.layout.item_chat) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Chat) {
        /**
         * 圆角处理 : avatar
         */
        val avatar=holder.getView<RoundImageView>(R.id.itemAvatar)
        avatar.setNeedRadiu(true)
        avatar.setRadiusInDip(5)
        ImageLoader.loadCenterInside(avatar,item.avatar)

        // Each setText returns the holder, so all three text fields are set in one chain.
        holder.setText(R.id.itemNickname,item.name)
            .setText(R.id.itemUser,item.addTime)
            .setText(R.id.itemDescribe,item.content)
    }
}
