/*
 * Downloads the PDF and renders every page to a bitmap on the IO dispatcher, then adds one
 * ImageView per page on the main thread. The pages go into a vertical LinearLayout inside a
 * ScrollView. download and render run inside one withContext, so a failure in either reaches the
 * single catch and shows a toast. The work runs in lifecycleScope, so it is cancelled when the
 * activity is destroyed.
 */
package com.daltanor.phonecooler.ui.help

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.TITLE
import com.daltanor.phonecooler.utils.URL_STRING
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.FileUtils

/**
 * Shows the PDF at the URL_STRING extra, titled with the TITLE extra: the file is downloaded to
 * the cache and its pages drawn one under another at screen width.
 */
class PDFViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pages = LinearLayout(this)
        pages.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(this)
        scroll.addView(pages)
        setContentView(scroll)
        title = intent.getStringExtra(TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without a URL, the screen stays empty apart from its title.
        val url = intent.getStringExtra(URL_STRING) ?: return
        // The screen width in pixels becomes the width of every page bitmap.
        val width = resources.displayMetrics.widthPixels
        lifecycleScope.launch {
            try {
                val bitmaps = withContext(Dispatchers.IO) { render(download(url), width) }
                for (bitmap in bitmaps) {
                    val page = ImageView(this@PDFViewActivity)
                    // adjustViewBounds sizes the view's height to the bitmap's aspect ratio.
                    page.adjustViewBounds = true
                    page.setImageBitmap(bitmap)
                    pages.addView(page)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@PDFViewActivity, R.string.an_error_occurred, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun download(url: String): File {
        // The file name is the same every time, so each download overwrites the last one.
        val file = File(cacheDir, "document.pdf")
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code)
            FileUtils.copyInputStreamToFile(response.body!!.byteStream(), file)
        }
        return file
    }

    private fun render(file: File, width: Int): List<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()
        // use closes the renderer once the last page is drawn.
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            for (i in 0 until renderer.pageCount) {
                // PdfRenderer allows only one open page at a time, so use closes each page before
                // the next one opens.
                renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                    // render draws only the page content, so the bitmap is first filled white to
                    // give the page its background.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bitmaps.add(bitmap)
                }
            }
        }
        return bitmaps
    }

    /**
     * Up simply closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
