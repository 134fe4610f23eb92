/*
 * Shows a vertical list of CartoonIndexItem entries. initView sets up a linear RecyclerView with
 * HomeAdapter and immediately asks ConfigRepository for the old index, passing this fragment as
 * the callback. onSuccess puts the result into the adapter, and onError leaves the list unchanged.
 */
package app.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.Callback
import app.chapter.adapter.HomeAdapter
import app.common.util.ConfigRepository
import ui.base.BaseFragment
import com.privolin.entity.CartoonIndexItem
import com.zero.liquor.educate.R

class HomeOldFragment : BaseFragment(), Callback<MutableList<CartoonIndexItem>?> {
    private var adapter: HomeAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_old
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView: RecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(
            LinearLayoutManager(
                getContext(),
                RecyclerView.VERTICAL,
                false
            )
        )
        adapter = HomeAdapter()
        recyclerView.setAdapter(adapter)
        // The request is made each time initView runs, so every new view fetches the index again.
        ConfigRepository.fetchOldIndex(this)
    }

    override fun onError(code: Int, error: String) {
    }

    override fun onSuccess(data: MutableList<CartoonIndexItem>?) {
        adapter?.setList(data)
    }
}
