/*
 * Sends a publisher's posts, edits, drafts and image uploads to a remote API and reports each
 * outcome through LiveData fields that a view observes. Every request method builds a parameter
 * map from its arguments, and the ones with a loading indicator raise showLoading on the calling
 * thread before starting the call inside runIO. Results come back through a NetCallBack. Success
 * handlers use postValue, while most failure handlers go through runUI before setting values
 * directly and showing a toast. uploadImgs fills picUrls with server image URLs, which the
 * publish, change and draft methods take back as an array and join with commas.
 */
package com.jaldevex.eobi.publish.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.getUserToken
import com.jaldevex.eobi.utils.toast
import java.io.File

class PublishViewModle : BaseViewModle() {
    /**
     * Set to true after either publishWithFile or changeWithFile succeeds, so observers cannot
     * tell the two apart; it is never set to false.
     */
    var isPublishSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var isDraftSuccess: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Receives one page of drafts, or null when the request fails, so observers must handle null.
     */
    var draftList: MutableLiveData<List<DraftListBean>> = MutableLiveData()
    var deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds the URL list returned by uploadImgs; the picUrls parameters of the methods below
     * shadow this field inside their bodies.
     */
    var picUrls: MutableLiveData<ArrayList<String>> = MutableLiveData()
    fun publishWithFile(
        type: Int,
        content: String,
        contentHtml: String,
        title: String,
        conpanyIds: String,
        messageId: String,
        userId: String,
        topicIds: String,
        picUrls: Array<String>,
        side: String = ""
    ) {

        // Joins the URLs with a comma after every entry, so ["a","b"] becomes "a,b," and an empty
        // array becomes "".
        var strs = StringBuilder()
        picUrls.forEach {
            strs.append(it).append(",")
        }
        // Setting value directly requires the main thread, so this method must be called from it.
        showLoading.value = true

        runIO {
            // The map lists "userId" twice; mapOf keeps the last value for a repeated key, so the
            // userId argument replaces getUserId().
            BiApplication.retrofitManager.upLoadFile(
                "https://api.publisher.example/api/1.1/app/message/news/publish",
                null,
                "file",
                mapOf(
                    Pair("userId", getUserId()),
                    Pair("title", title),
                    Pair("type", type),
                    Pair("content", content),
                    Pair("token", getUserToken()),
                    Pair("contentHtml", contentHtml),
                    Pair("conpanyIds", conpanyIds),
                    Pair("messageId", messageId),
                    Pair("userId", userId),
                    Pair("topicIds", topicIds),
                    Pair("picUrls", strs.toString()),
                    Pair("side", side)
                ),
                object : NetCallBack<Result<Any>>() {
                    // postValue may be called from a background thread, so no switch to the UI
                    // thread is needed here.
                    override fun onNetSuccess(data: Result<Any>) {
                        showLoading.postValue(false)
                        isPublishSuccess.postValue(true)
                    }

                    // Wrapped in runUI because this handler assigns value directly and also shows
                    // a toast.
                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            showLoading.value = false
                            toast(e.msg)
                        }
                    }

                })
        }
    }

    /**
     * Mirrors publishWithFile against the modify endpoint, but takes type as a String and sends no
     * side field.
     */
    fun changeWithFile(
        type: String,
        content: String,
        contentHtml: String,
        title: String,
        conpanyIds: String,
        messageId: String,
        userId: String,
        topicIds: String,
        picUrls: Array<String>,
    ) {

        // Same trailing-comma join as in publishWithFile.
        var strs = StringBuilder()
        picUrls.forEach {
            strs.append(it).append(",")
        }
        showLoading.value = true

        runIO {
            BiApplication.retrofitManager.upLoadFile(
                "https://api.publisher.example/helper/api/1.2/app/helper/modifymessageprompt",
                null,
                "file",
                mapOf(
                    Pair("userId", getUserId()),
                    Pair("title", title),
                    Pair("type", type),
                    Pair("content", content),
                    Pair("token", getUserToken()),
                    Pair("contentHtml", contentHtml),
                    Pair("conpanyIds", conpanyIds),
                    Pair("messageId", messageId),
                    Pair("userId", userId),
                    Pair("topicIds", topicIds),
                    Pair("picUrls", strs.toString()),
                ),
                object : NetCallBack<Result<Any>>() {
                    // Reuses isPublishSuccess, so an edit looks the same as a new post to
                    // observers.
                    override fun onNetSuccess(data: Result<Any>) {
                        showLoading.postValue(false)
                        isPublishSuccess.postValue(true)
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            showLoading.value = false
                            toast(e.msg)
                        }
                    }

                })
        }
    }

    /**
     * Requests a fixed page size of 10, with no loading indicator and no toast on failure.
     */
    fun draftList(page: Int, type: String) {

        runIO {
            BiApplication.retrofitManager.get(
                "https://api.publisher.example/api/1.1/app/message/draft/list",
                mapOf(Pair("pageCurrent", page), Pair("pageLimit", 10), Pair("type", type)),
                object : NetCallBack<Result<List<DraftListBean>>>() {
                    // Posts data.data as it is, which can be an empty list when there are no
                    // drafts on that page.
                    override fun onNetSuccess(data: Result<List<DraftListBean>>) {
                        draftList.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        draftList.postValue(null)
                    }

                })
        }
    }

    /**
     * Unlike publishWithFile, sends only getUserId() as the user and reports through
     * isDraftSuccess instead of isPublishSuccess.
     */
    fun saveDraft(
        content: String,
        type: Int,
        contentHtml: String,
        title: String,
        conpanyIds: String,
        messageId: String,
        topicIds: String,
        picUrls: Array<String>
    ) {

        // Same trailing-comma join as in the other senders.
        var strs = StringBuilder()
        picUrls.forEach {
            strs.append(it).append(",")
        }
        showLoading.value = true

        runIO {
            BiApplication.retrofitManager.upLoadFile(
                "https://api.publisher.example/api/1.1/app/message/news/savedraft",
                null,
                "file",
                mapOf(
                    Pair("userId", getUserId()),
                    Pair("title", title),
                    Pair("type", type),
                    Pair("content", content),
                    Pair("token", getUserToken()),
                    Pair("contentHtml", contentHtml),
                    Pair("conpanyIds", conpanyIds),
                    Pair("messageId", messageId),
                    Pair("topicIds", topicIds),
                    Pair("picUrls", strs.toString())
                ),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>) {
                        showLoading.postValue(false)
                        isDraftSuccess.postValue(true)
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            showLoading.value = false
                            toast(e.msg)
                        }
                    }

                })
        }
    }

    /**
     * Sends only the message id and shows no loading indicator.
     */
    fun deleteDraft(messageId: String) {
        runIO {
            BiApplication.retrofitManager.get(
                "https://api.publisher.example/api/1.1/app/message/draft/del",
                mapOf(Pair("messageId", messageId)),
                object : NetCallBack<Result<Any>>() {
                    // Any success, even with a null result, counts as a deletion.
                    override fun onNetSuccess(data: Result<Any>?) {
                        deleteResult.postValue(true)
                    }

                    // Posts false before the toast, so observers learn of the failure even when
                    // the message is empty.
                    override fun onNetFailed(e: ApiException) {
                        deleteResult.postValue(false)
                        runUI {
                            toast(e.msg)
                        }
                    }

                })
        }
    }

    /**
     * Each path is wrapped in a File without checking that it exists; the server's URL list ends
     * up in picUrls.
     */
    fun uploadImgs(imgs: List<String>) {
        var fileList = imgs.map { File(it) }
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().upLoadFiles(
                "https://api.publisher.example/api/1.1/app/message/pic/upload",
                "file",
                fileList,
                object : NetCallBack<Result<List<String>>>() {
                    // Failure only clears the loading flag and leaves picUrls unchanged, so
                    // observers get no signal of the error.
                    override fun onNetFailed(e: ApiException?) {
                        showLoading.postValue(false)
                    }

                    override fun onNetSuccess(data: Result<List<String>>) {
                        showLoading.postValue(false)
                        // Casts the returned list to ArrayList to match the type of the picUrls
                        // field.
                        picUrls.postValue(data.data as ArrayList<String>)
                    }

                })
        }

    }
}
