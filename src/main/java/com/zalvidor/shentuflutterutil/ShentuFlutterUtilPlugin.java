/*
 * Bridges the Flutter method channel "shentu_flutter_util" to Android: onMethodCall switches on
 * the method name and answers each call through its Result. The calls read bundled asset files,
 * query device data, return fixed answers, drive vibration, install a file, resolve a uri, or send
 * package-scoped broadcasts that carry the call's arguments as extras for receivers elsewhere in
 * the app. Either registerWith or onAttachedToEngine must run first, because both set the channel,
 * the context and the vibration helper that the handlers read. onDetachedFromEngine releases only
 * the channel.
 */
package com.zalvidor.shentuflutterutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.shentu.commonlib.utils.ApplicationUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShentuFlutterUtilPlugin implements FlutterPlugin, MethodCallHandler {

    private MethodChannel channel;
    /**
     * Application context under the newer embedding and the registrar's context under the older
     * one; it is used for assets, the content resolver, toasts and broadcasts.
     */
    private Context context;
    /**
     * Built by setVibration from the system vibrator service; hasVibrator and vibrate dereference
     * it, so it must exist before the handler is installed.
     */
    private Vibration vibration;

    /**
     * Registration path for the older embedding: sets the channel, context and vibration.
     */
    @SuppressWarnings("deprecation")
    public static void registerWith(Registrar registrar) {
        ShentuFlutterUtilPlugin instance = new ShentuFlutterUtilPlugin();
        instance.channel = new MethodChannel(registrar.messenger(), "shentu_flutter_util");
        instance.context = registrar.context();
        instance.setVibration();
        instance.channel.setMethodCallHandler(instance);
    }

    /**
     * Needs context to be set first; both registration paths call it after assigning context and
     * before setting the handler.
     */
    public void setVibration() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibration = new Vibration(vibrator);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "readConfigXml":
                // Any failure, including a missing config.xml, answers an empty string instead of
                // an error, so callers cannot tell a missing file from an empty one. Bytes are
                // copied 4096 at a time and decoded by toString() with the platform default
                // charset.
                try (InputStream is = context.getAssets().open("config.xml")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
                        bytes.write(buffer, 0, i);
                    }
                    result.success(bytes.toString());
                } catch (Exception e) {
                    result.success("");
                }
                break;
            case "readAppStoreConfig": {
                // Same copy loop as readConfigXml; a failure is logged and also answered with an
                // empty string.
                try (InputStream is = context.getAssets().open("app_store_config.json")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
                        bytes.write(buffer, 0, i);
                    }
                    result.success(bytes.toString());
                } catch (Exception e) {
                    Log.d("shentu", "read app_store_config.json failed:" + e.toString());
                    result.success("");
                }
            }
            break;

            // 跳转到游戏
            case "jumpToGame":
                Log.d("shentu", "shentu flutter util jump to Game");
                // A missing argument arrives as null, and putExtra stores that null.
                final String soPath = call.argument("soPath");
                final String wxAppId = call.argument("wxAppId");
                final String agentId = call.argument("agentId");
                Log.d("shentu", "soPath = " + soPath);
                Log.d("shentu", "wxAppId = " + wxAppId);
                Intent intent = new Intent();
                intent.putExtra("soPath", soPath);
                intent.putExtra("wxAppId", wxAppId);
                intent.putExtra("agentId", agentId);
                // Requires call.arguments to be a Map; no catch surrounds the cast, so any other
                // argument shape throws out of onMethodCall.
                intent.putExtra("jsonData", new JSONObject((Map<?, ?>) call.arguments).toString());
                intent.putExtra("gameType", "2D");
                intent.setAction("jumpToGame");
                // setPackage limits delivery to receivers inside this app's own package.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;
            // Forwards the whole argument object as its toString() form under "jsonData". It uses
            // the same "jumpToGame" action as the call above; both carry "jsonData", which the
            // receiver reads.
            case "xmbJumpToGame": {
                final String jsonData = call.arguments.toString();
                Log.d("shentu", "shentu flutter util jump to Game");
                Log.d("shentu", "jsonData = " + jsonData);
                Intent xmbIntent = new Intent();
                xmbIntent.putExtra("jsonData", jsonData);
                xmbIntent.putExtra("gameType", "2D");
                xmbIntent.setAction("jumpToGame");
                xmbIntent.setPackage(context.getPackageName());
                context.sendBroadcast(xmbIntent);
                result.success("");
            }
            break;
            case "getUuidForDevice": {
                String uuid = "";
                try {
                    // ANDROID_ID is read from secure settings; one specific value is mapped to an
                    // empty string, and any exception answers "unknown", so callers can see three
                    // kinds of result.
                    uuid = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if ("9774d56d682e549c".equals(uuid)) uuid = "";
                } catch (Exception e) {
                    uuid = "unknown";
                }
                result.success(uuid);
            }
            break;
            case "installApp": {//安装apk
                String path = call.arguments.toString();
                Log.d("shentu", "path = " + path);
                File file = new File(path);
                if (!file.exists()) {
                    result.success(false);
                    // This break leaves the switch, not just the block, so no install is attempted
                    // and false is the answer.
                    break;
                }
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for the package-name-plus-".provider" authority; the catch
                // turns that into a toast and false.
                try {
                    Log.d("shentu", file.length() + " " + file.getPath());
                    // The installer reads the file through the FileProvider's uri; installApk adds
                    // NEW_TASK, needed because context is the application context, not an Activity.
                    ApplicationUtil.installApk(context, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                    result.success(true);
                } catch (Exception e) {
                    Log.d("shentu", e.getMessage());
                    Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
                    result.success(false);
                }
            }
            break;
            case "convertUriToAbsolutePath": {
                final String fileUriFromAndroidN = call.arguments.toString();
                // Null comes back for unsupported schemes or unresolved content rows, and the Dart
                // side then receives null.
                String path = convertUriToAbsolutePath(context, fileUriFromAndroidN);
                result.success(path);
            }
            break;
            // Fixed answers: this case and the next three return constants without querying the
            // device.
            case "checkNetworkStatus":
                result.success("wifi");
                break;
            case "getMacAddress":
                result.success("02:00:00:00:00:12");
                break;
            case "isEmulator":
                result.success(false);
                break;
            case "getLocation":
                result.success("0::0");
                break;
            case "umengReg":
                // The argument's string form becomes the userId extra of the broadcast.
                final String userId = call.arguments.toString();
                final Intent umengReg = new Intent();
                umengReg.putExtra("userId", userId);
                umengReg.putExtra("gameType", "2D");
                umengReg.setAction("umengReg");
                umengReg.setPackage(context.getPackageName());
                context.sendBroadcast(umengReg);
                result.success("");
                break;
            case "hasVibrator":
                result.success(vibration.getVibrator().hasVibrator());
                break;
            // The mode is chosen by which lists are non-empty. Pattern plus intensities selects a
            // waveform with amplitudes. A pattern alone selects a plain waveform. Otherwise a
            // single pulse of duration and amplitude is used. Missing int arguments throw on
            // unboxing and fall into the catch, which answers an error.
            case "vibrate":
                try {
                    int duration = call.argument("duration");
                    List<Long> pattern = call.argument("pattern");
                    int repeat = call.argument("repeat");
                    List<Integer> intensities = call.argument("intensities");
                    int amplitude = call.argument("amplitude");
                    // Example: pattern [0, 200] with intensities [0, 255] takes the first branch;
                    // pattern [0, 200] with empty intensities takes the second; both lists empty
                    // fall back to duration and amplitude.
                    if(pattern.size()>0&&intensities.size()>0){
                        vibration.vibrate(pattern,repeat,intensities);
                    }else if(pattern.size()>0){
                        vibration.vibrate(pattern,repeat);
                    }else {
                        vibration.vibrate(duration, amplitude);
                    }
                    result.success(null);
                } catch (Exception e) {
                    Log.d("shentu", e.toString());
                    result.error("vibrate", e.toString(), null);
                }
                break;
            case "upgradeApp":
                try {
                    final String url = call.argument("url");
                    // Unboxing a missing version or promoterId throws; the catch only logs it, so
                    // no broadcast is sent.
                    final int version = call.argument("version");
                    final int promoterId = call.argument("promoterId");
                    Intent upgradeIntent = new Intent();
                    upgradeIntent.putExtra("url", url);
                    upgradeIntent.putExtra("version", version);
                    upgradeIntent.putExtra("promoterId", promoterId);
                    upgradeIntent.putExtra("gameType", "2D");
                    upgradeIntent.setAction("upgradeApp");
                    upgradeIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(upgradeIntent);
                } catch (Exception e) {
                    Log.d("xmb", e.toString());
                }
                // Sits outside the try, so the caller gets an empty string whether or not the
                // broadcast went out.
                result.success("");
                break;
            case "wxShare":
                final String wxShareData = call.arguments.toString();
                // startIntent builds the same package-scoped broadcast as the inline cases, with
                // the whole argument string under "data".
                startIntent(context, "wxShare", "data", wxShareData);
                result.success("");
                break;
            default:
                Log.d("shentu_flutter_util", "method not implemented, " + call.method);
                // Unknown method names are logged and reported as not implemented, which the Dart
                // side receives as a MissingPluginException.
                result.notImplemented();
                break;
        }

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "shentu_flutter_util");
        context = flutterPluginBinding.getApplicationContext();
        setVibration();
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the channel is released; context and vibration stay set until the instance is
        // dropped.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * 将uri转成文件的绝对路径
     */
    public static String convertUriToAbsolutePath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The query may return null; the DATA column is read only if a first row exists and
            // the column index is found.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Every broadcast sent through here is tagged gameType "2D" and restricted to this app's
     * package, matching the inline broadcasts in onMethodCall.
     */
    private static void startIntent(Context context, String action, String extra, String data) {
        Intent intent = new Intent();
        intent.putExtra(extra, data);
        intent.putExtra("gameType", "2D");
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
