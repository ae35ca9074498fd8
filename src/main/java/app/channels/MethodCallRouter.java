/*
 * Dispatches platform channel method calls by kind. Kind 2 serves card audio playback, image
 * validation and document pickers through a FilePicker. Every other kind reads and writes local
 * snapshots through a SnapshotDatabase. Each call is answered through its MethodResult, either
 * directly with success or an error code and message, or by storing the result in a player, a task
 * or a pending pick request. As a reply handler, the class reads a JSON handled flag and passes it
 * to the KeyEventResponder held by another router it wraps.
 */
package app.channels;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import app.speech.ByteArrayMediaDataSource;
import app.speech.FilePicker;
import app.speech.PickRequest;
import app.speech.PickerTask;
import app.speech.PlayerCompletionListener;
import app.speech.PlayerErrorListener;
import app.speech.PlayerPreparedListener;
import app.speech.SnapshotDatabase;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import messaging.CallHandler;
import messaging.ReplyHandler;

import plugin.MethodResult;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MethodCallRouter implements CallHandler, ReplyHandler {

    /**
     * Selects the onMethodCall branch: 2 for the file picker and anything else for snapshot
     * storage. reply() ignores it.
     */
    public final int kind;

    /**
     * Holds a FilePicker or a SnapshotDatabase, or, when used as a reply handler, another
     * MethodCallRouter whose own target is a KeyEventResponder.
     */
    public final Object target;

    public MethodCallRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // messaging.ReplyHandler
    public void reply(Object message) {
        boolean handled = false;
        // A null message leaves handled false. So does a missing or non-boolean handled key, which
        // also logs the JSONException.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) ((MethodCallRouter) this.target).target).onKeyEventHandled(handled);
    }

    @Override // messaging.CallHandler
    public void onMethodCall(MethodCall call, MethodResult result) {
        Object target = this.target;
        switch (this.kind) {
            case 2:
                // Card audio playback and document pickers.
                FilePicker filePicker = (FilePicker) target;
                String methodName = call.method;
                if (methodName != null) {
                    // Each hash comparison is confirmed with equals, so a name that only shares a
                    // hash falls through to the checks below.
                    int hash = methodName.hashCode();
                    if (hash != -623190226) {
                        if (hash != -523007534) {
                            if (hash == 2010551492 && methodName.equals("stopCardAudio")) {
                                filePicker.audioPlayer.finish(false);
                                result.success(null);
                                return;
                            }
                        } else if (methodName.equals("playCardAudio")) {
                            // Missing contents give a card_audio error without touching the
                            // current playback.
                            byte[] audio = call.argument("contents");
                            if (audio == null) {
                                result.error("card_audio", "Audio ausente.", null);
                                return;
                            } else {
                                // pendingResult is overwritten with this call's result. On the
                                // success path the method returns without answering, leaving the
                                // result stored there.
                                filePicker.audioPlayer.finish(false);
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                filePicker.audioPlayer.mediaPlayer = mediaPlayer;
                                filePicker.audioPlayer.pendingResult = result;
                                try {
                                    int length = audio.length;
                                    // The accepted size is 44 to 1,048,576 bytes inclusive. For
                                    // example, a 40-byte array throws here and is caught below
                                    // like any other setup failure, ending in finish(true).
                                    if (44 > length || length >= 1048577) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    mediaPlayer.setDataSource(new ByteArrayMediaDataSource(audio));
                                    mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(filePicker.audioPlayer));
                                    mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(filePicker.audioPlayer));
                                    mediaPlayer.setOnErrorListener(new PlayerErrorListener(filePicker.audioPlayer));
                                    // prepareAsync returns at once; preparation, completion and
                                    // errors are reported to the three listeners registered above.
                                    mediaPlayer.prepareAsync();
                                    return;
                                } catch (Exception e) {
                                    filePicker.audioPlayer.finish(true);
                                    return;
                                }
                            }
                        }
                    } else if (methodName.equals("validateImages")) {
                        List images = call.argument("images");
                        // A missing images argument is validated as an empty list. The work runs
                        // on the picker's executor, and the task is given the result to answer.
                        if (images == null) {
                            images = CollectionsKt.emptyList();
                        }
                        filePicker.executor.execute(new PickerTask(images, filePicker, result, 2));
                        return;
                    }
                }
                // Every name not handled above reaches this check, including unknown ones, so
                // while a pick is pending even an unknown method gets document_busy rather than
                // notImplemented.
                if (filePicker.pickRequest != null) {
                    result.error("document_busy", "Ya hay un selector abierto.", null);
                    return;
                }
                if (methodName != null) {
                    switch (methodName) {
                        case "openBackup":
                        case "pickAudio":
                        case "pickImage":
                        case "saveBackup":
                            // Only saveBackup carries contents. For the other three names backup
                            // stays null, which later selects OPEN_DOCUMENT.
                            byte[] backup = methodName.equals("saveBackup") ? call.argument("contents") : null;
                            // saveBackup needs contents of at most 5,242,880 bytes; a missing
                            // array and an oversized one both give document_size.
                            if (methodName.equals("saveBackup") && (backup == null || backup.length > 5242880)) {
                                result.error("document_size", "La copia supera el tamaño permitido.", null);
                                return;
                            }
                            try {
                                // A document is created when there are bytes to save and opened
                                // otherwise. OPENABLE limits the choices to documents that can be
                                // opened as streams.
                                Intent intent = new Intent(backup == null ? "android.intent.action.OPEN_DOCUMENT" : "android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE");
                                String mimeType = "*/*";
                                int typeHash = methodName.hashCode();
                                if (typeHash != -1464461259) {
                                    if (typeHash != -1457314374) {
                                        if (typeHash == 565268895 && methodName.equals("saveBackup")) {
                                            mimeType = "application/json";
                                        }
                                    } else if (methodName.equals("pickImage")) {
                                        mimeType = "image/*";
                                    }
                                } else if (methodName.equals("pickAudio")) {
                                    mimeType = "audio/*";
                                }
                                // LOCAL_ONLY asks the picker to offer only data already on the
                                // device.
                                Intent pickIntent = intent.setType(mimeType).putExtra("android.intent.extra.LOCAL_ONLY", true);
                                if (backup != null) {
                                    pickIntent.putExtra("android.intent.extra.TITLE", "NeuroFono-perfil.json");
                                }
                                // pickRequest is set before the activity starts, so any call arriving
                                // meanwhile hits the busy check. The request carries the result,
                                // the method name and the bytes to write, and the activity reports
                                // back under request code 8211.
                                filePicker.pickRequest = new PickRequest(result, methodName, backup);
                                filePicker.activity.startActivityForResult(pickIntent, 8211);
                                return;
                            } catch (Exception e) {
                                // Clearing pickRequest on failure keeps a failed launch from blocking
                                // later picker calls.
                                filePicker.pickRequest = null;
                                result.error("document_unavailable", "No se pudo abrir el selector de archivos.", null);
                                return;
                            }
                    }
                }
                // Names outside the recognized set, and a null method name, end here.
                result.notImplemented();
                return;
            default:
                // Local snapshot storage.
                String id = call.argument("id");
                // The id must be the directory id or match localIdPattern. Otherwise, including
                // when it is absent, the call gets a snapshot_id error.
                if (id != null) {
                    boolean isDirectory = Intrinsics.areEqual(id, "local.directory.v1");
                    Regex idPattern = SnapshotDatabase.localIdPattern;
                    if (isDirectory || idPattern.matches(id)) {
                        // Everything inside this try, including the requirement checks that throw
                        // IllegalArgumentException, ends in a single snapshot_unavailable error.
                        // Only the exception's class name is logged.
                        try {
                            String action = call.method;
                            boolean isRead = Intrinsics.areEqual(action, "read");
                            SnapshotDatabase snapshotDatabase = (SnapshotDatabase) target;
                            if (isRead) {
                                result.success(snapshotDatabase.loadSnapshot(id));
                                return;
                            }
                            if (Intrinsics.areEqual(action, "write")) {
                                String removeProfile = call.argument("removeProfile");
                                // removeProfile is allowed only on the directory id and must match
                                // primaryIdPattern.
                                if (removeProfile != null && (!id.equals("local.directory.v1") || !SnapshotDatabase.primaryIdPattern.matches(removeProfile))) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                Map records = call.argument("records");
                                if (records == null) {
                                    records = MapsKt.emptyMap();
                                }
                                // Records are allowed only when writing the directory id without
                                // removeProfile; every other write must send an empty map. For
                                // example, the directory id with removeProfile set and one record
                                // fails here.
                                if (records.isEmpty() || (id.equals("local.directory.v1") && removeProfile == null)) {
                                    // At most 5 records are accepted per write.
                                    if (records.size() > 5) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    Set<String> keys = records.keySet();
                                    // Every key must be a valid record id outside the primary namespace.
                                    for (String key : keys) {
                                        if (!idPattern.matches(key) || StringsKt.startsWith(key, "local.primary.", false)) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                    }
                                    // Collects the second '.'-separated segment of each key. For
                                    // example, keys whose second segments are x and x pass, while
                                    // x and y give two distinct entries in the set below and fail.
                                    ArrayList segments = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
                                    for (String key : keys) {
                                        segments.add(StringsKt.split(key, new char[]{'.'}, false, 0).get(1));
                                    }
                                    // All keys must share the same second segment.
                                    if (CollectionsKt.toList(new LinkedHashSet(segments)).size() > 1) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // value is required and cast to String. A non-string value
                                    // fails the cast and is reported like the other failures.
                                    Object value = call.argument("value");
                                    if (value == null) {
                                        throw new IllegalArgumentException("Required value was null.");
                                    }
                                    // saveSnapshots receives the id, the value, the optional
                                    // removeProfile and the validated records, and success is
                                    // answered with null.
                                    snapshotDatabase.saveSnapshots(id, (String) value, removeProfile, records);
                                    result.success(null);
                                    return;
                                } else {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            } else {
                                // Methods other than read and write for a valid id are reported as
                                // not implemented.
                                result.notImplemented();
                                return;
                            }
                        } catch (Exception e) {
                            Log.w("NeuroFonoStorage", "Snapshot access failed: " + e.getClass().getSimpleName());
                            result.error("snapshot_unavailable", "No se pudo acceder a los datos locales.", null);
                            return;
                        }
                    }
                    result.error("snapshot_id", "Registro local desconocido.", null);
                    return;
                }
                result.error("snapshot_id", "Registro local desconocido.", null);
                return;
        }
    }
}
