package com.university.apps

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.e_2
import json.JsonConverter
import org.json.JSONObject

class MainActivity: FlutterActivity() {
    @JvmField
    var pendingResult: MethodChannel.Result? = null
    @JvmField
    var waitingForResult = true

    companion object {
        const val NO_RESULT = 0
    }

    /**
     * Answers pendingResult for request code 100, also when the result carries no Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 100 is handled here; other codes went to the superclass above.
        if (requestCode != 100) {
            return
        }
        waitingForResult = true
        val jobj = JSONObject()
        val resultMap: MutableMap<String, Any> = HashMap()

        // Capture the result fields returned by the payment screen; with no Intent both are null
        val resultString = data?.getStringExtra("result")
        val payment_response = data?.getStringExtra("payment_response")

        // If payment_response is null or not valid JSON, the catch path still answers Flutter with
        // both raw strings under result and payment_response.
        try {
            val obj = JSONObject(payment_response)//Conversion to JSON Object
            jobj.put("result", resultString) // collect the fields into one JSON object
            jobj.put("payment_response", obj)
            //trigger flutter result
            pendingResult!!.success(if (jobj != JSONObject.NULL) JsonConverter.toMap(jobj) else HashMap<String, Any>())

        } catch (e: Exception) {
            //error handling
            val errorMsg: MutableMap<String, Any> = HashMap()
            // The string template turns a null extra into the text "null", so these map values are
            // never null.
            errorMsg["error"] = "$resultString"
            errorMsg["error_msg"] = "$payment_response"
            resultMap["result"] = "$resultString"
            resultMap["payment_response"] = errorMsg
            //trigger flutter result
            pendingResult!!.success(resultMap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        waitingForResult = true

        // This needs flutterEngine to be attached by the time onCreate runs, or the !! throws.
        MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, "easebuzz")
            .setMethodCallHandler(
                // Calls on the "easebuzz" channel go to this handler
                e_2(this, 16)
            )
    }

}
