/*
 * Picks the visible section from the IS_LOGIN_CHECK preference, while the name comes separately
 * from DataManager's session. The buttons only start other screens or swap fragments; none of them
 * changes the login state here.
 */
package com.valvoto.bahar_ul_islam.fragments.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.activities.FullProfileActivity
import com.valvoto.bahar_ul_islam.activities.LoginActivity
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.activities.ResetPasswordActivity
import com.valvoto.bahar_ul_islam.activities.SignUpActivity
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.playlist.PlaylistFragment

/**
 * The Profile tab: Login and Sign up when logged out, the user's name and pages when logged in.
 * The login state is read each time the view is built, which MainActivity's pager rebuild after a
 * login or sign-up result triggers.
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        // Read on every view creation; a missing key counts as logged out.
        val isLoggedIn = requireContext().getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE).getBoolean("IS_LOGIN_CHECK", false)
        root.findViewById<LinearLayout>(R.id.llLoggedOut).visibility = if (isLoggedIn) View.GONE else View.VISIBLE
        root.findViewById<LinearLayout>(R.id.llLoggedIn).visibility = if (isLoggedIn) View.VISIBLE else View.GONE

        val userData = DataManager.getInstance().getUserDataFromSession()
        // Set in both states; with no session, each null part prints as "null".
        root.findViewById<TextView>(R.id.tvUserName).text = "${userData?.fname} ${userData?.lname}"

        // Started through the activity, so that MainActivity.onActivityResult gets the result.
        root.findViewById<TextView>(R.id.btnLogin).setOnClickListener {
            // The result comes back under 100 for login and 101 for sign-up. When the fragment has
            // no activity, the tap does nothing.
            activity?.startActivityForResult(Intent(activity, LoginActivity::class.java), 100)
        }
        root.findViewById<TextView>(R.id.btnSignUp).setOnClickListener {
            activity?.startActivityForResult(Intent(activity, SignUpActivity::class.java), 101)
        }
        root.findViewById<TextView>(R.id.tvMyProfile).setOnClickListener {
            // Started for no result, unlike login and sign-up.
            startActivity(Intent(activity, FullProfileActivity::class.java))
        }
        // Replaces the shown fragment through MainActivity; the cast throws if another activity
        // hosts this fragment.
        root.findViewById<TextView>(R.id.tvMyPlaylists).setOnClickListener {
            (activity as MainActivity).changeFragment(PlaylistFragment.newInstance())
        }
        root.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener {
            startActivity(Intent(activity, ResetPasswordActivity::class.java))
        }
        return root
    }
}
