/*
 * Shows the signed-in user's stored profile and lets them edit and save it, including a new photo.
 * Fields are filled from preferences, and a single button switches between view mode and saving.
 * handleParams redraws the form from isEdit. A photo goes through a permission check, then a
 * chooser, then the camera or gallery, then the cropper, which stores a local path in picture and
 * sets isPhoto. On save, isPhoto decides between uploading the file before calling updateProfile
 * and calling updateProfile directly. The view model's observer ends every save: on success it
 * clears both flags, writes the values back into the stored login data and returns to view mode.
 */
package com.calsarel.views.profile

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.calsarel.R
import com.calsarel.databinding.ActivityProfileBinding
import com.calsarel.models.ErrorResponse
import com.calsarel.models.MiniProfile
import com.calsarel.network.APIServices
import com.calsarel.network.PermissionDialog
import com.calsarel.network.ServiceBuilder
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Constants
import com.calsarel.utils.Reuse
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.DataViewModel
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import me.echodev.resizer.Resizer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Implements PermissionCallbacks so that EasyPermissions can report the camera and gallery
 * permission outcome back to this screen.
 */
class ProfileActivity : AppCompatActivity(), PermissionCallbacks {
    private lateinit var binding: ActivityProfileBinding
    /**
     * True from a successful crop until the upload succeeds or the observer reports success. Save
     * reads it to choose between uploadPhoto and a direct profile update.
     */
    private var isPhoto = false
    /**
     * Edit mode flag read by handleParams. In view mode the first tap on btnEdit only sets it; a
     * later tap saves, and only a successful save clears it.
     */
    private var isEdit = false
    /**
     * Holds the local path of the cropped file while isPhoto is true, otherwise the photo URL sent
     * to the server. It stays empty unless setData finds a stored photo or a crop succeeds.
     */
    private var picture = ""
    private lateinit var pref: AppSharedPreferences
    private lateinit var topDialog: TopDialog
    private lateinit var viewModel: DataViewModel
    /**
     * Content URI of the MediaStore row created by takePicture for the camera to write into.
     * onSaveInstanceState keeps it across recreation.
     */
    private var imageUri: Uri? = null

    companion object{
        /**
         * Request code handed to EasyPermissions; the callbacks below do not check it.
         */
        private const val CAMERA_REQUEST = 222
    }

    /**
     * Created as a property so it is registered before the activity starts, as the Activity Result
     * API requires. On success it keeps the file path for uploading and shows the content URI; a
     * cancelled crop changes nothing.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            val croppedImageUri = result.uriContent
            val croppedImageFilePath = result.getUriFilePath(this, false)

            isPhoto = true
            picture = croppedImageFilePath.toString()

            Glide.with(this)
                .load(croppedImageUri)
                .into(binding.photo)
        }
    }

    /**
     * The camera writes into imageUri itself, so only the result code is checked, and the saved
     * URI is the one sent to the cropper.
     */
    private val captureImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                launchCropper(imageUri!!)
            }

        }

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // The selection may arrive in clipData or in data. clipData is checked first, and
                // each of its items is passed to launchCropper.
                if (result.data!!.clipData != null) {
                    val count: Int =
                        result.data!!.clipData!!.itemCount
                    for (i in 0 until count) {
                        val imageUri = result.data!!.clipData!!.getItemAt(i).uri
                        launchCropper(imageUri)
                    }
                } else if (result.data!!.data != null) {
                    val imageUri = result.data!!.data!!
                    launchCropper(imageUri)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera may still be writing to this row while the screen is rebuilt.
        imageUri = savedInstanceState?.getParcelable("imageUri")
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initViews only registers click handlers that use viewModel at click time, so viewModel
        // can be set right after it.
        initViews()
        initViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the read in onCreate, so a recreated activity still has the URI the camera
        // was told to write to.
        outState.putParcelable("imageUri", imageUri)
    }

    private fun initViews() {
        // Both must exist before setData reads pref and before any save shows a message.
        pref = AppSharedPreferences(this)
        topDialog = TopDialog(this)

        binding.header.back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.header.title.text = getString(R.string.personal_details)

        // Links the picker to the emergency phone field, so fullNumber joins the selected country
        // code with the typed digits.
        binding.eCountryCodePicker.registerCarrierNumberEditText(binding.emergencyPhone)

        setData(binding)

        binding.editP.setOnClickListener {
            checkImageRequest()
        }

        // isEdit starts false, so this first call puts the freshly filled form into view mode.
        handleParams(binding)

        // With a new photo, uploadPhoto uploads first and then updates. Otherwise the current
        // picture (a stored URL or empty) goes straight to updateProfile. handleParams runs
        // afterwards, and because isEdit is still true the form stays editable until the observer
        // reports success.
        binding.btnEdit.setOnClickListener {
            if (isEdit) {
                if (isPhoto) {
                    uploadPhoto()
                } else {
                    showLoader()
                    viewModel.updateProfile(
                        this, MiniProfile(
                            binding.fName.text.toString().trim(),
                            binding.lName.text.toString().trim(),
                            picture,
                            binding.condition.text.toString().trim(),
                            binding.contactName.text.toString().trim(),
                            binding.eCountryCodePicker.fullNumber.toString(),
                            binding.affiliation.text.toString().trim()
                        )
                    )
                }
            } else {
                isEdit = true
            }
            handleParams(binding)
        }
    }

    private fun setData(binding: ActivityProfileBinding) {
        val data = pref.loginData
        if (!data.photo.isNullOrEmpty()) {
            Glide.with(this)
                .load(data.photo)
                .into(binding.photo)

            picture = data.photo.toString()
        }
        binding.fName.setText(data.fname)
        binding.lName.setText(data.lname)
        // A plus sign is put in front of the stored phone for display, so 15551234567 shows as
        // +15551234567.
        binding.phone.setText("+${data.phone}")
        binding.email.setText(data.email)
        binding.condition.setText(data.condition)

        // The raw stored number is placed first; the picker call below then moves the country code
        // out when a number exists.
        binding.emergencyPhone.setText(data.contact_phone)
        binding.contactName.setText(data.contact_name)
        binding.affiliation.setText(data.contact_relationship)

        if (!data.contact_phone.isNullOrEmpty()) {
            // The stored number starts with the country calling code, of one to three digits; the
            // picker takes it off into its country and leaves the rest in the field.
            binding.eCountryCodePicker.setFullNumber(data.contact_phone)
        }

        // With no uuid, both the label and the value are hidden. Otherwise tapping the value
        // copies it through copyToClipboard from Constants.
        if (data.uuid.isNullOrEmpty()) {
            listOf(
                binding.uuid,
                binding.userId
            ).forEach { it.visibility = GONE }
        } else {
            binding.userId.text = data.uuid
            binding.userId.setOnClickListener {
                with(Constants) { copyToClipboard(data.uuid) }
            }
        }

        // The patient section is shown only when user_type is 2; every other value hides it.
        if (data.user_type == 2) {
            binding.patient.visibility = VISIBLE
        } else {
            binding.patient.visibility = GONE
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[DataViewModel::class.java]
        viewModel.getCommonDataObserver().observe(this) {
            // Each emission ends a save started by either path, so the loader is hidden before the
            // status is checked.
            hideLoader()

            if (it.status) {
                topDialog.sneakSuccess(it.message)

                isEdit = false
                isPhoto = false

                val loginData = pref.getLogin()!!
                // apply returns the same data object, so the trailing .photo assignment also lands
                // on it. By now picture holds the uploaded URL or the value loaded in setData.
                loginData.data!!.apply {
                    fname = binding.fName.text.toString().trim()
                    lname = binding.lName.text.toString().trim()
                    condition = binding.condition.text.toString().trim()
                }.photo = picture
                loginData.data!!.apply {
                    contact_name = binding.contactName.text.toString().trim()
                    // fullNumber is stored as is, and setData later hands it back to the picker.
                    contact_phone = binding.eCountryCodePicker.fullNumber
                    contact_relationship = binding.affiliation.text.toString().trim()
                }
                // Persisting here lets setData show the saved values the next time the screen
                // opens.
                pref.setLogin(loginData)

                handleParams(binding)
            } else {
                // On failure isEdit and isPhoto keep their values, so the form stays editable and
                // the next Save tries again with the same photo state.
                topDialog.sneakError(it.message)
            }
        }
    }

    /**
     * Both branches touch the same seven pencil icons and six fields, and phone and email are in
     * neither list, so those two keep the input type set by the layout. TYPE_NULL makes the fields
     * read-only for typing in view mode.
     */
    private fun handleParams(binding: ActivityProfileBinding) {
        if (isEdit) {
            listOf(
                binding.editF,
                binding.editL,
                binding.editC,
                binding.editP,
                binding.editPhone,
                binding.editA,
                binding.editEc
            ).forEach { it.visibility = VISIBLE }

            listOf(
                binding.fName,
                binding.lName,
                binding.condition,
                binding.contactName,
                binding.emergencyPhone,
                binding.affiliation
            ).forEach { it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES }

            // The country picker can be changed only while editing, in step with the phone field.
            binding.eCountryCodePicker.setCcpClickable(true)

            binding.btnEdit.apply {
                background = getDrawable(R.drawable.btn_main)
                text = getString(R.string.save_profile)
            }

        } else {
            listOf(
                binding.editF,
                binding.editL,
                binding.editC,
                binding.editP,
                binding.editPhone,
                binding.editA,
                binding.editEc
            ).forEach { it.visibility = GONE }

            listOf(
                binding.fName,
                binding.lName,
                binding.condition,
                binding.contactName,
                binding.emergencyPhone,
                binding.affiliation
            ).forEach { it.inputType = InputType.TYPE_NULL }

            binding.eCountryCodePicker.setCcpClickable(false)

            binding.btnEdit.apply {
                background = getDrawable(R.drawable.btn_login)
                text = getString(R.string.edit_profile)
            }
        }
    }

    private fun showLoader() {
        binding.loader.loader.visibility = VISIBLE
    }

    private fun hideLoader() {
        binding.loader.loader.visibility = GONE
    }

    private fun checkImageRequest() {
        // Android 13 and later use READ_MEDIA_IMAGES for image access instead of the storage
        // permissions, so the set depends on the SDK level. Every listed permission must already
        // be granted for the chooser to open directly.
        val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        if (EasyPermissions.hasPermissions(this, *perms)) {
            showImageChooserDialog()
        } else {
            // When any permission is missing, an explanation dialog appears first, and its
            // response callback starts the system request. The outcome comes back through
            // onRequestPermissionsResult.
            Reuse.permissionDialogMessage(
                getString(R.string.camera_gallery_permission_request),
                getString(R.string.camera_gallery_permission),
                this,
                object : PermissionDialog {
                    override fun response() {
                        EasyPermissions.requestPermissions(
                            this@ProfileActivity, "Please grant permission",
                            CAMERA_REQUEST, *perms
                        )
                    }
                }
            )
        }
    }

    private fun showImageChooserDialog() {
        val items: Array<CharSequence> = arrayOf(
            resources.getString(R.string.takephoto),
            resources.getString(R.string.choosefromgallery),
            resources.getString(R.string.cancel)
        )
        val builder = AlertDialog.Builder(this)
        // Choices are matched by their resource text rather than by index; Cancel only dismisses
        // the dialog.
        builder.setItems(items, DialogInterface.OnClickListener { dialog: DialogInterface, item: Int ->
            when {
                items[item] == resources.getString(R.string.takephoto) -> {
                    takePicture()
                }
                items[item] == resources.getString(R.string.choosefromgallery) -> {
                    pickImage()
                }
                items[item] == resources.getString(R.string.cancel) -> {
                    dialog.dismiss()
                }
            }
        })
        builder.show()
    }

    private fun takePicture() {
        val values = ContentValues()
        values.put(
            MediaStore.Images.Media.TITLE,
            getString(R.string.takephoto)
        )
        values.put(
            MediaStore.Images.Media.DESCRIPTION, getString(R.string.takephoto)
        )
        // Inserting an empty image row yields a content URI. EXTRA_OUTPUT hands it to the camera,
        // and the same URI is kept in imageUri for cropping.
        imageUri =
            contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        captureImageLauncher.launch(intent)
    }

    private fun pickImage() {
        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        pickIntent.type = "image/*"
        val mimetypes = arrayOf("image/jpeg", "image/png", "image/jpg")
        pickIntent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            mimetypes
        )
        pickIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // Asks for a single image; the result handler still accepts clipData.
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        pickImageLauncher.launch(pickIntent)
    }

    // EasyPermissions calls onPermissionsGranted or onPermissionsDenied from this result.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Get permission success, show camera option
        topDialog.sneakSuccess(getString(R.string.permission_granted))
        // After a grant the chooser opens at once, like the already-granted path in
        // checkImageRequest.
        showImageChooserDialog()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Get permission fail, show an error
        topDialog.sneakError(getString(R.string.permission_denied))
    }

    private fun launchCropper(imageUri : Uri) {
        // Guidelines are shown while cropping. The output is PNG, which uploadPhoto later
        // re-encodes as JPEG.
        val cropOptions = CropImageOptions(
            guidelines = CropImageView.Guidelines.ON,
            outputCompressFormat = Bitmap.CompressFormat.PNG
        )
        cropImage.launch(
            CropImageContractOptions(imageUri, cropOptions)
        )
    }

    /**
     * Two-step save: the cropped file is resized and uploaded as multipart, then updateProfile is
     * called with the URL built from the reply. The profile update is made only after a 200
     * response.
     */
    private fun uploadPhoto() {
        val networkConnected = Reuse.isNetworkConnected(this)
        if (networkConnected) {
            showLoader()

            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // picture holds the local path set by the cropper, because this runs only while
            // isPhoto is true.
            var file = File(picture)

            // Compress
            file = Resizer(this)
                .setTargetLength(1080)
                .setQuality(80)
                .setOutputFormat("JPEG")
                .setSourceImage(file)
                .resizedFile

            // The image is sent under the form field name image, using the resized file's name.
            builder.addFormDataPart(
                "image",
                file.name,
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            )

            val requestBody = builder.build()
            val requestCall: Call<ErrorResponse> =
                ServiceBuilder.buildService(APIServices::class.java).uploadPic(requestBody)

            // enqueue runs the request in the background, and on Android Retrofit delivers these
            // callbacks on the main thread, so views can be changed inside them.
            requestCall.enqueue(object : Callback<ErrorResponse> {
                override fun onResponse(
                    call: Call<ErrorResponse>,
                    response: Response<ErrorResponse>
                ) {
                    hideLoader()
                    // Only status 200 counts as success. The body's message is the server-side
                    // name, placed after the base address and /images/, so a message of a.jpg ends
                    // in /images/a.jpg.
                    if (response.code() == 200) {
                        response.body()!!.message.let { url ->
                            picture = Constants.serverUrl("https://www.api.sample-host.example") + "/images/" + url
                            // The photo is on the server now: a Save after a failed update sends
                            // this URL without uploading again.
                            isPhoto = false

                            // The result of this update arrives through the observer set up in
                            // initViewModel.
                            viewModel.updateProfile(
                                this@ProfileActivity, MiniProfile(
                                    binding.fName.text.toString().trim(),
                                    binding.lName.text.toString().trim(),
                                    picture,
                                    binding.condition.text.toString().trim(),
                                    binding.contactName.text.toString().trim(),
                                    binding.eCountryCodePicker.fullNumber.toString(),
                                    binding.affiliation.text.toString().trim()
                                )
                            )
                        }
                    } else {
                        hideLoader()
                        topDialog.sneakError(getString(R.string.no_internet))
                    }
                }

                // On a transport failure picture keeps the local path and isPhoto stays true, so
                // the next Save uploads again.
                override fun onFailure(call: Call<ErrorResponse>, t: Throwable) {
                    topDialog.sneakError("Please check your network")
                    hideLoader()
                }

            })

        } else {
            hideLoader()
        }
    }
}
