package com.calsarel.views.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calsarel.databinding.FragmentOnBoardBinding
import com.calsarel.models.OnBoardModel

class OnBoardFragment : Fragment() {
    private var data : OnBoardModel? = null
    private lateinit var binding: FragmentOnBoardBinding
    companion object {
        @JvmStatic
        fun newInstance(model: OnBoardModel) =
            OnBoardFragment().apply {
                val args = Bundle()
                // The model goes into the Bundle too, so a fragment the system rebuilds has it.
                args.putSerializable("data", model)
                data = model
                arguments = args
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentOnBoardBinding.inflate(layoutInflater)
        data = requireArguments().getSerializable("data") as OnBoardModel
        initViews()
        return binding.root
    }

    private fun initViews() {
        // Needs data given to newInstance; otherwise these dereferences throw.
        binding.image.setImageDrawable(ContextCompat.getDrawable(requireContext(), data!!.image))
        binding.title.text = data!!.title
        binding.description.text = data!!.desc
    }
}
