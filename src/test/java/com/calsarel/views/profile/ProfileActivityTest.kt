/*
 * Tests ProfileActivity for a newly registered patient. Fields stay read-only until the edit
 * button is pressed, a second press saves to both the server and the stored login, and a failed
 * save keeps the edit open. Other tests cover the photo flow: the permission request, the chooser
 * dialog, a capture result arriving after the screen is rebuilt, and a cropped photo that must be
 * uploaded before the profile update. choosePhoto answers the gallery pick and the cropper with
 * results, and ProfileActivityOfflineTest uses it too.
 */
package com.calsarel.views.profile

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.LoginResponse
import com.calsarel.utils.AppSharedPreferences
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.hbb20.CountryCodePicker
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    /**
     * A new patient is made before each test, so no two tests share a user.
     */
    private lateinit var me: LoginResponse
    private lateinit var activity: ProfileActivity

    @Before
    fun open() {
        me = Host.newPatient()
        // The activity is built after the login exists, so the screen shows this user.
        activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    /**
     * The same button toggles: its first press enters edit mode and the next saves, as the label
     * checks below show.
     */
    private fun editOrSave() = activity.findViewById<Button>(R.id.btnEdit).performClick()

    @Test
    fun readOnlyUntilEditThenSaveStoresTheUpdate() {
        // TYPE_NULL means the field takes no typing, which is how read-only mode appears.
        assertEquals(InputType.TYPE_NULL, field(R.id.fName).inputType)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.editF).visibility)
        activity.findViewById<View>(R.id.userId).performClick()
        // Tapping the user id copies the uuid to the clipboard.
        assertEquals(me.data!!.uuid, activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        editOrSave()
        // Edit mode switches the field to text input with sentence capitalisation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, field(R.id.fName).inputType)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.editF).visibility)
        assertEquals("Save profile", activity.findViewById<Button>(R.id.btnEdit).text.toString())
        field(R.id.fName).setText("Tessa")
        field(R.id.condition).setText("Diabetes")
        editOrSave()
        Host.waitUntil { Host.texts(activity).contains("Your profile has been updated") }
        val stored = AppSharedPreferences(activity).loginData
        assertEquals("Tessa" to "Diabetes", stored.fname to stored.condition)
        // A fresh login from the server confirms the change was saved there and not only on the
        // device.
        assertEquals("Tessa", Host.login(me.data!!.phone).data!!.fname)
        assertEquals(InputType.TYPE_NULL, field(R.id.fName).inputType)
    }

    // A sandbox of its own (another instrumentation list), so the app is built here to reach the gateway.
    @Test
    @Config(instrumentedPackages = ["gateway"])
    fun aGatewaysErrorPageShowsTheNetworkErrorAndKeepsTheEdit() {
        Host.useServer(Host.gateway)
        editOrSave()
        field(R.id.fName).setText("Tessa")
        editOrSave()
        // The screen must show the no_internet string.
        Host.waitUntil { Host.texts(activity).contains(activity.getString(R.string.no_internet)) }
        // The backend is restored before the assertions, so a failure does not leave later tests
        // pointed at the gateway.
        Host.useBackend()
        // The stored first name is still the old one and the field still takes text, so the edit
        // is kept for another try.
        assertEquals(me.data!!.fname, AppSharedPreferences(activity).loginData.fname)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, field(R.id.fName).inputType)
    }

    @Test
    fun theEmergencyNumberKeepsItsCountryThroughASave() {
        val login = AppSharedPreferences(activity).getLogin()!!
        // contact_phone holds the country code and the number joined together. The screen must
        // split off the code for the picker.
        login.data!!.contact_phone = "12025550123"
        AppSharedPreferences(activity).setLogin(login)
        // The activity is rebuilt so the new screen reads the changed login on create.
        activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The picker shows 1, the country code the stored number begins with.
        assertEquals("1", activity.findViewById<CountryCodePicker>(R.id.eCountryCodePicker).selectedCountryCode)
        editOrSave()
        editOrSave()
        Host.waitUntil { Host.texts(activity).contains("Your profile has been updated") }
        // After a save with no changes, the server still holds the full number with its country
        // code.
        assertEquals("12025550123", Host.login(me.data!!.phone).data!!.contact_phone)
    }

    @Test
    fun permissionsGrantedOnRequestOpenThePhotoChooser() {
        // Without granted permissions, the tap leads to a prompt that Host.yes answers, and then
        // to a permission request that the shadow records.
        activity.findViewById<View>(R.id.editP).performClick()
        Host.yes()
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros means every permission was granted, because PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // After the grant, the chooser dialog opens with take photo as its first item.
        assertEquals(activity.getString(R.string.takephoto), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items[0])
    }

    @Test
    fun aPhotoTakenWhileTheScreenIsRebuiltGoesToTheCropper() {
        // Permissions are granted up front, so the tap goes straight to the chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.editP).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Item 0 starts a camera capture intent.
        val capture = Host.started(screen.get()).single { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // recreate destroys and rebuilds the activity. The capture result then reaches the new
        // instance, which must still pass it on to the cropper.
        screen.recreate()
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(Host.started(screen.get()).any { it.component?.className == CropImageActivity::class.java.name })
    }

    @Test
    fun aNewPhotoIsCroppedResizedAndUploadedBeforeTheProfileUpdate() {
        choosePhoto(activity)
        editOrSave()
        editOrSave()
        // Host.useBackend is called here for the base URL it returns. The stored photo must become
        // a URL under that URL's images path.
        Host.waitUntil { AppSharedPreferences(activity).loginData.photo?.startsWith(Host.useBackend() + "/images/") == true }
        val photo = AppSharedPreferences(activity).loginData.photo!!
        // The server's copy of the login holds the same URL, so the profile update was sent after
        // the upload finished.
        assertEquals(photo, Host.login(me.data!!.phone).data!!.photo)
        assertTrue(photo.endsWith(".jpeg"))
        // The uploaded image is fetched over HTTP and must answer with 200.
        OkHttpClient().newCall(Request.Builder().url(photo).build()).execute().use { assertEquals(200, it.code) }
    }
}

/** Picks a photo from the gallery and crops it, answering both screens as the device would. */
fun choosePhoto(activity: ProfileActivity) {
    // Both permissions are granted so the tap opens the chooser without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    activity.findViewById<View>(R.id.editP).performClick()
    // Item 1 is the gallery pick.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
    val pick = Host.started(activity).single { it.action == Intent.ACTION_PICK }
    // The pick answers with a media content URI, as a gallery would.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))

    val crop = Host.started(activity).single { it.component?.className == CropImageActivity::class.java.name }
    val cropped = File(activity.cacheDir, "cropped.png")
    // A real 2400 by 1200 PNG is written to the cache, so the crop result points at a file the
    // screen can resize and upload.
    cropped.outputStream().use { Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The crop result names the original URI and the cropped file, with crop rectangles that cover
    // the whole image.
    val result = CropImage.ActivityResult(Uri.parse("content://media/external/images/media/7"), Uri.fromFile(cropped), null, FloatArray(8), Rect(0, 0, 2400, 1200), 0, Rect(0, 0, 2400, 1200), 1)
    shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
}
