/*
 * Fills the notifications screen with two things. One is a button that navigates to the home
 * destination. The other is a line "版本 " plus the version name that the package manager reports
 * for the app. The binding lives only while the view does.
 */
package com.news.tingzaobao.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.news.tingzaobao.R
import com.news.tingzaobao.databinding.FragmentNotificationsBinding

class NotificationsFragment : Fragment() {

    /**
     * Nullable so that the views can be dropped in onDestroyView while the fragment itself lives
     * on.
     */
    private var _binding: FragmentNotificationsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)

        binding.homeNavigationButton.setOnClickListener {
            findNavController().navigate(R.id.navigation_home)
        }

        // 显示当前版本号
        val context = requireContext()
        // Looks up the app's own package, with no flags. If versionName is null, the string
        // template prints "null".
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        binding.versionInfo.text = "版本 $versionName"

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack; clearing the binding
        // here stops it holding the old views.
        _binding = null
    }
}
