/*
 * Static helpers for a game client: text encodings, device, network and storage queries, input
 * checks, clipboard and preference storage, and request signing. The encoding helpers throw
 * IllegalArgumentException on an empty string, while most other helpers log through
 * huaweiBranchLogUtils with TAG and return "", false or 0. The account, password and code checks
 * report each failed rule as a short toast through huaweiBranchGameJniHelper, with the text read
 * by getValueFromXML. For signing, getJsonSort turns a JSONObject into a key-sorted "k=v&k=v"
 * string, and sortAndSHA256 wraps that string in appId and appKey from the
 * huaweiBranchPlayerConfig singleton before hashing. The only state shared between calls is the
 * "file" SharedPreferences used by permanentSave and permanentLoad.
 */
package com.taldador.huaweibranch.utils

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.taldador.huaweibranch.R
import com.taldador.huaweibranch.gameJniHelper.huaweiBranchGameJniHelper
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class huaweiBranchUtils {
    companion object {
        val TAG = "huaweiBranchUtils"
        /**
         * 获取字符串的md5值
         * @param: str（需要生成md5字符串的字符串）
         * @return: 返回32的md5值 (byte转换为16进制的方式)
         */
        fun getMd5(str: String): String {
            // On a non-null String, isNullOrEmpty only catches "", which throws instead of being
            // hashed; the same guard precedes each encoding helper below.
            if (str.isNullOrEmpty()) {
                throw IllegalArgumentException("getMd5 str cannot be empty")
            }
            return huaweiBranchEncryptionUtils.getMD5Str(str)
        }

        /**
         * 加密字符串
         * @param str 需要加密的字符串
         * @return 加密之后的字符串
         */
        fun getSHA256(str: String): String {
            if (str.isNullOrEmpty()) {
                throw IllegalArgumentException("getSHA256 str cannot be empty")
            }
            return huaweiBranchEncryptionUtils.getSHA256Str(str)
        }

        /**
         * base64编码字符串
         * @param str 需要base64编码的字符串
         * @return base64编码之后的字符串
         */
        fun base64Encode(str: String): String {
            if (str.isNullOrEmpty()) {
                throw IllegalArgumentException("base64Encode str cannot be empty")
            }
            // Kotlin's toByteArray() uses UTF-8, so a character such as "é" becomes two bytes
            // before encoding.
            return huaweiBranchBase64Utils.encode(str.toByteArray())
        }

        /**
         * base64解码字符串
         * @param str 需要base64解码的字符串
         * @return base64解码之后的字符串
         */
        fun base64Decode(str: String): String {
            if (str.isNullOrEmpty()) {
                throw IllegalArgumentException("base64Decode str cannot be empty")
            }
            // String(bytes) decodes with the platform default charset, which is UTF-8 on Android,
            // so text put through base64Encode comes back unchanged.
            return String(huaweiBranchBase64Utils.decode(str))
        }

        /**
         * 编码URL
         * @param url 需要编码的URL
         * @return 编码之后的URL
         */
        fun urlEncode(url: String): String {
            if (url.isNullOrEmpty()) {
                throw IllegalArgumentException("urlEncode url cannot be empty")
            }
            // URLEncoder applies form encoding: "a b&c" becomes "a+b%26c", with the space turned
            // into "+".
            return URLEncoder.encode(url, "UTF-8")
        }

        /**
         * 解码URL
         * @param str 需要解码的URL
         * @return 解码之后的URL
         */
        fun urlDecode(str: String): String {
            if (str.isNullOrEmpty()) {
                throw IllegalArgumentException("urlDecode str cannot be empty")
            }
            // A "+" is turned back into a space, and a broken escape such as a trailing "%2" makes
            // URLDecoder throw IllegalArgumentException.
            return URLDecoder.decode(str, "UTF-8")
        }

        /**
         * 获取累计时间
         * @return 毫秒的时间戳
         */
        fun getTime(): String {
            // Milliseconds since the Unix epoch, written as a decimal string.
            return Date().time.toString()
        }

        /**
         * 获取系统当前时间
         * @return 年-月-日
         */
        fun getCurrentDate(): String {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so month
            // index 0 and day 5 give "...-1-5".
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            return "$year-$month-$day"
        }

        /**
         * 获取配置信息
         * @return : 返回数据信息
         */
        fun getMetaData(context: Context, str: String): String {
            // An empty key is logged and gives "" rather than an exception.
            if (str.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "getMetaData str is null")
                return ""
            }
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Bundle.getString returns null both for a missing key and for a value of another
            // type, such as integer meta-data; both cases give "".
            return appInfo.metaData.getString(str) ?: ""
        }

        /**
         * 判断网络是否链接
         * @return 是否链接
         */
        fun isConnectNetwork(context: Context): Boolean {
            // Only Wi-Fi and cellular transports count, so an active network that has neither,
            // such as Ethernet alone, gives false.
            return isWifi(context) || isMobile(context)
        }

        /**
         * 判断WIFI的连接状态
         * @return WIFI是否连接成功
         */
        fun isWifi(context: Context): Boolean {
            var bRet = false
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only the default active network is checked; when capabilities come back null, the
            // result stays false.
            val nc = cm.getNetworkCapabilities(cm.activeNetwork)
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                bRet = true
            }
            return bRet
        }

        /**
         * 判断手机网络连接状态
         * @return 手机网络是否连接成功
         */
        fun isMobile(context: Context): Boolean {
            var bRet = false
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nc = cm.getNetworkCapabilities(cm.activeNetwork)
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                bRet = true
            }
            return bRet
        }

        /**
         * 获取手机系统SDK版本号
         * @return API版本号
         */
        fun getSDK(): Int {
            return Build.VERSION.SDK_INT
        }

        /**
         * 获取手机型号
         * @return 手机型号
         */
        fun getModel(): String {
            return Build.MODEL
        }

        //获取手机版本号
        /**
         * 获取手机的系统版本信息
         * @return 手机的系统版本信息
         */
        fun getRelease(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * 获取手机可用内存
         * @return 手机可用内存
         */
        fun getAvailMemory(context: Context): String {
            // 获取android当前可用内存大小
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            // getMemoryInfo fills mi in place; availMem and totalMem are in bytes and are returned
            // as decimal strings.
            am.getMemoryInfo(mi)
            // mi.availMem; 当前系统的可用内存
            return mi.availMem.toString()
        }

        /**
         * 获取手机总运行内存
         * @return 手机总运行内存
         */
        fun getTotalMemory(context: Context): String {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            return mi.totalMem.toString()
        }

        /**
         * 获取手机内部空间的总大小
         * @return 手机内部空间的总大小
         */
        fun getTotalInternalSize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            // The product is in bytes and uses Long, so 1,000,000 blocks of 4096 bytes gives
            // 4,096,000,000 without Int overflow.
            return totalBlocks * blockSize
        }

        /**
         * 获取手机内部可用空间大小
         * @return 手机内部可用空间大小
         */
        fun getAvailableInternalSize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            // availableBlocksLong counts only blocks that apps may use, so it can be lower than
            // the total number of free blocks.
            val availableBlocks = stat.availableBlocksLong
            return availableBlocks * blockSize
        }

        /**
         * 判断外部磁盘是否可以使用
         * @return 外部磁盘是否可以使用
         */
        fun isSDCardEnable(): Boolean {
            // Only the exact MEDIA_MOUNTED state counts, so read-only media
            // (MEDIA_MOUNTED_READ_ONLY) gives false.
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

        /**
         * 获取外部磁盘总内存
         * @return 外部磁盘总内存
         */
        fun getTotalSDSize(): Long {
            if (isSDCardEnable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val totalBlocks = stat.blockCountLong
                return totalBlocks * blockSize
            }
            // 0 means the storage is not mounted read-write, which callers cannot tell apart from
            // an empty volume.
            return 0
        }

        /**
         * 获取外部磁盘可用内存
         * @return 外部磁盘可用内存
         */
        fun getAvailableSDSize(): Long {
            if (isSDCardEnable()) {
                // This repeats the isSDCardEnable test.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val sdcardDir = Environment.getExternalStorageDirectory()
                    val sf = StatFs(sdcardDir.path)
                    val blockSize = sf.blockSizeLong
                    val blockavailable = sf.availableBlocksLong
                    // Unlike getTotalSDSize, this result is in decimal megabytes, truncated:
                    // 4096-byte blocks × 500,000 gives 2,048,000,000 bytes, which becomes 2048.
                    return blockSize * blockavailable / 1000 / 1000
                }
            }
            return 0
        }

        /**
         * 判断字符串是否含有空格
         * @param: str 需要进行判断的字符串
         * @return: true（有空格）orfalse（无空格）
         */
        fun containsSpaces(str: String): Boolean {
            if (str.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "containsSpaces str is null")
                return false
            }
            // Only the ASCII space U+0020 counts; tabs and other whitespace give false.
            return str.contains(" ")
        }

        /**
         * 判断长度
         * @param str 需要进行的字符
         * @param minLen 最小的长度
         * @param maxLen 最大的长度
         * @param toast 达不到长度提示的信息
         * @return 是否在长度范围内
         */
        fun strIsLength(str: String, minLen: Int, maxLen: Int, toast: String): Boolean {
            if (str.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "strIsLength str is null")
                return false
            }
            // Equal bounds are rejected as well, and this path shows no toast.
            if (maxLen <= minLen) {
                huaweiBranchLogUtils.e(TAG, "strIsLength maxLen must be greater than minLen")
                return false
            }
            // Both bounds are inclusive; with minLen 6 and maxLen 20, a 6-character string passes,
            // while "abc" shows the toast and gives false.
            if (str.length >= minLen && str.length <= maxLen) {
                return true
            } else {
                huaweiBranchGameJniHelper.showToastShort(toast)
                return false
            }
        }

        /**
         * 匹配邮箱是否符合邮箱的规定
         * @param: email（需要进行匹配的邮箱字符串）
         * @return: 返回是否符合邮箱规定
         */
        fun isEmail(email: String): Boolean {
            if (email.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "isEmail str is null")
                return false
            }
            val strPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*\$"
            val p = Pattern.compile(strPattern)
            val m = p.matcher(email)
            return m.matches()
        }

        /**
         * 匹配手机号是否符合手机号的规定
         * @param: str（需要进行匹配的手机号字符串）
         * @return: 返回是否符合手机号规定
         */
        fun isMobilePhone(str: String): Boolean {
            if (str.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "isMobilePhone str is null")
                return false
            }
            // matches() needs the whole string to be "1" plus exactly ten digits, so "12345678901"
            // passes, while ten digits or any separator, prefix or space fails.
            val p: Pattern = Pattern.compile("1[0-9]{10}")
            var m = p.matcher(str)
            return m.matches()
        }

        /**
         * 把Text复制到粘贴板中
         * @param context 上下文 str 需要复制的文本
         */
        fun copyText(context: Context, str: String) {
            if (str.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "copyText str is null")
                return
            }
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is given a null label; an empty str returns earlier and leaves the
            // clipboard as it was.
            val mClipData = ClipData.newPlainText(null, str)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
        }

        /**
         * 返回粘贴板中的文本
         * @param context 上下文
         * @return 粘贴板中的文本
         */
        fun pasteText(context: Context): String {
            var result = ""
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.primaryClip
            // Only the first item is read. A null clip, which newer Android versions return to
            // apps without focus, or an item with no text, such as a URI, yields "".
            if (clipData != null && clipData.itemCount > 0) {
                val text = clipData.getItemAt(0).text
                // The item text can be a styled CharSequence, and toString keeps only its
                // characters.
                return text?.toString() ?: result
            }
            return result
        }

        /**
         * 永久保存键值对在file文件中
         * @param context 上下文
         * @param key 需要保存的键
         * @param value 需要保存的值
         */
        fun permanentSave(context: Context, key: String, value: String) {
            if (key.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "permanentSave key is null")
                return
            }
            // The preference file name "file" and MODE_PRIVATE must stay the same as in
            // permanentLoad, or saved values will not be found.
            val pref = context.getSharedPreferences("file", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(key, value)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a permanentLoad right after this call already sees the value.
            editor.apply()
        }

        /**
         * 加载在file文件中永久保存的键值对
         * @param context 上下文
         * @param key 需要获取的键
         * @return 键所指向的值
         */
        fun permanentLoad(context: Context, key: String): String {
            if (key.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "permanentLoad key is null")
                return ""
            }
            val pref = context.getSharedPreferences("file", Context.MODE_PRIVATE)
            // A key that was never saved returns the default "".
            return pref.getString(key, "").toString()
        }

        /**
         * 获取传入的XML文件中的内容
         * @param context: 上下文
         * @param index: xml文件中的value的id 如R.string.xx或者R.drawable.xx
         * @return: 返回xml中的数据
         */
        @JvmStatic
        fun getValueFromXML(context: Context, index: Int): String {
            val res = context.resources
            // index must be a resource id in this app; an unknown id makes getString throw
            // Resources.NotFoundException.
            return res.getString(index)
        }

        /**
         * 验证账号是否符合验证规范
         * @param context 上下文
         * @param account 需要验证的账号
         * @return 账号是否符合规范
         */
        fun verificatAccount(context: Context, account: String): Boolean {
            // bRet collects failures with no early return, so every rule that fails shows its own
            // toast in the order of the checks.
            var bRet = true
            if (account.isNullOrEmpty()) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.noaccount
                    )
                )
                huaweiBranchLogUtils.e(TAG, "verificatAccount account is null")
                bRet = false
            }
            // These length checks also run on an empty account, so "" shows noaccount, then
            // shortaccount, then mustemail; "ab" shows shortaccount and then mustemail.
            if (account.length > 30) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.longaccount
                    )
                )
                bRet = false
            }
            if (account.length < 6) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.shortaccount
                    )
                )
                bRet = false
            }
            // Because isEmail allows surrounding whitespace, spaces count toward the 6 to 30
            // length limits but do not fail this check.
            if (!isEmail(account)) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.mustemail
                    )
                )
                bRet = false
            }
            return bRet
        }

        /**
         * 验证密码是否符合验证规范
         * @param context 上下文
         * @param password 需要验证的密码
         * @return 密码是否符合规范
         */
        fun verificatPassword(context: Context, password: String): Boolean {
            // Unlike verificatAccount, an empty password returns false with only a log and no
            // toast.
            if (password.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "verificatPassword password is null")
                return false
            }
            var bRet = true
            // The accepted length is 6 to 20 UTF-16 characters, both inclusive, and both toasts
            // cannot fire together.
            if (password.length > 20) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.longpassword
                    )
                )
                bRet = false
            }
            if (password.length < 6) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.shortpassword
                    )
                )
                bRet = false
            }
            return bRet
        }

        /**
         * 验证验证码是否符合验证规范
         * @param context 上下文
         * @param code 需要验证的验证码
         * @return 验证码是否符合规范
         */
        fun verificatCode(context: Context, code: String): Boolean {
            if (code.isNullOrEmpty()) {
                huaweiBranchLogUtils.e(TAG, "verificatCode code is null")
                return false
            }
            var bRet = true
            // With matches(), "[0-9]*" accepts only digits and sets no length, so "1" passes and
            // "12a4" shows the nonumcode toast.
            val p: Pattern = Pattern.compile("[0-9]*")
            val m: Matcher = p.matcher(code)
            if (!m.matches()) {
                huaweiBranchGameJniHelper.showToastShort(
                    getValueFromXML(
                        context,
                        R.string.nonumcode
                    )
                )
                bRet = false
            }
            return bRet
        }

        /**
         * 处理传入jsonInfo所有的数据，将其排序
         * @return 排序处理过后支付信息字符串
         */
        fun getJsonSort(json: JSONObject): String {
            val iterator = json.keys()
            // TreeMap sorts keys by String.compareTo, which compares character codes, so uppercase
            // comes before lowercase: "B" sorts ahead of "a".
            val sortedMap = TreeMap<String, String>()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns each value into text, so nested objects and arrays are written
                // out as their JSON text.
                val value = json.optString(key)
                sortedMap[key] = value
            }
            val sb = StringBuilder()
            // The output follows the key order of the rebuilt object; Android's org.json keeps
            // insertion order, so this is the TreeMap's sorted order. For example,
            // {"b":"2","a":"1"} produces "&a=1&b=2".
            val jsonObject = JSONObject(sortedMap)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                sb.append("&$key")
                sb.append("=").append(jsonObject.getString(key))
            }
            // substring(1) drops the leading "&". An empty object leaves sb empty, and this throws
            // StringIndexOutOfBoundsException, so callers such as sortAndSHA256 check the length
            // first. Values are not escaped, so an "&" or "=" inside a value appears as it is.
            return sb.substring(1)
        }

        /**
         * 将jsonInfo传入的信息进行字典排序、连接为字符串、拼接待签名密钥，最终进行SHA256加密
         * @param json 需要进行加密处理的字典数据
         * @return 加密之后的字符串
         */
        fun sortAndSHA256(json: JSONObject): String {
            var data = ""
            // An empty object is logged and gives "" without hashing; any other object yields at
            // least "k=v", so getSHA256 never receives an empty string from here.
            if (json.length() == 0) {
                huaweiBranchLogUtils.e(TAG, "sortAndSHA256 json is null")
                return data
            }
            // appId, then the sorted string, then appKey are joined with no separator: appId "A",
            // appKey "K" and {"b":"2","a":"1"} hash the text "Aa=1&b=2K".
            data = getSHA256(
                huaweiBranchPlayerConfig.getInstance().appId + getJsonSort(json) +
                    huaweiBranchPlayerConfig.getInstance().appKey
            )
            return data
        }

        /**
         * 遍历传入jsonInfo所有的数据，按原顺序拼接为字符串
         * @return 拼接后的字符串
         */
        fun jsonErgodic(jsonInfo: JSONObject): String {
            val sb = StringBuilder()
            // Keys come out in the object's own iteration order with no sorting, so this string
            // can differ from getJsonSort for the same data; an empty object throws at
            // substring(1) just as in getJsonSort.
            val keys = jsonInfo.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                sb.append("&$key")
                sb.append("=").append(jsonInfo.getString(key))
            }
            return sb.substring(1)
        }

        /**
         * 判断是否横屏
         * @param context 上下文
         * @return 是否是横屏
         */
        fun isHorizontal(context: Context): Boolean {
            var bRet = false
            val m = context.resources.configuration
            val ori = m.orientation
            // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined both give false, as
            // read from the given context's current configuration.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                bRet = true
            }
            return bRet
        }

        /**
         * 调整字符串的长度
         * @param str 传入的原始字符串
         * @param maxLength 最大长度
         * @return 截取后并添加省略号的字符串
         */
        fun addDotsToEnd(str: String, maxLength: Int): String {
            lateinit var truncatedStr: String;

            // The "..." is appended even when no cut happens, so ("abc", 5) gives "abc..." and
            // ("abcdefg", 3) gives "abc..."; the result can be up to maxLength + 3 characters
            // long. A negative maxLength passes this test and makes substring throw.
            if (str.length > maxLength) {
                // 如果字符串长度超过最大长度，则截取前 maxLength 个字符
                truncatedStr = str.substring(0, maxLength)
            }
            else {
                truncatedStr = str
            }

            // 添加省略号
            return "$truncatedStr..."
        }
    }
}
