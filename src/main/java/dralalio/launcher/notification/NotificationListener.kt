/*
 * Forwards posted and removed notifications, ranking updates, connection and active media sessions
 * to one callback held in the companion object. The companion also holds the last constructed
 * service instance, so registerCallback can push the current sessions to a new callback at once.
 * Notification events are wrapped in Runnables and posted to a Handler. Each task checks
 * isConnected and the callback again when it runs, so events that arrive after a disconnect are
 * dropped.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification

class NotificationListener : NotificationListenerService(),
        MediaSessionManager.OnActiveSessionsChangedListener {
    companion object {
        private var instance: NotificationListener? = null
        private var callback: NotificationCallback? = null
        /**
         * Stays null between construction and onListenerConnected even though instance is already
         * set.
         */
        val activeInstance: NotificationListener?
            get() = if (isConnected) instance else null
        var isConnected = false
            private set

        fun clearCallback() {
            callback = null
        }

        fun createComponentName(context: Context) =
                ComponentName(context, NotificationListener::class.java)

        /**
         * RankingMap.getRanking fills the given Ranking in place and returns whether the key
         * exists; a null map gives false.
         */
        fun isRanked(n: StatusBarNotification, rm: RankingMap?, ranking: Ranking): Boolean {
            return rm != null && rm.getRanking(n.key, ranking)
        }

        /**
         * Replaces any earlier callback, and onAttached runs before sessions are delivered. With
         * no live instance, sessions come later from onCreate.
         */
        fun registerCallback(newCallback: NotificationCallback): Unit {
            callback = newCallback
            newCallback.onAttached()
            val listener = instance
            if (listener != null) {
                // Any exception, or a missing session manager, yields an empty list.
                val sessions = try {
                    listener.sessionManager?.getActiveSessions(listener.componentName)
                                    .orEmpty()
                } catch (e: Exception) {
                    emptyList<MediaController>()
                }
                newCallback.onSessionsChanged(sessions)
            }
        }
    }

    private var componentName: ComponentName? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * all tasks run there.
     */
    private val handler = Handler()
    private var sessionManager: MediaSessionManager? = null

    init {
        // Each new service overwrites the shared instance, and onDestroy clears it.
        instance = this
    }

    fun isRankedBy(n: StatusBarNotification, ranking: Ranking) =
            isRanked(n, currentRanking, ranking)

    override fun onActiveSessionsChanged(controllers: List<MediaController>?) {
        callback?.onSessionsChanged(controllers.orEmpty())
    }

    override fun onCreate() {
        super.onCreate()
        componentName = ComponentName(packageName, javaClass.name)
        sessionManager = getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager
        val manager =
                sessionManager ?: return
        // Failures here are swallowed, leaving the callback without session updates.
        try {
            manager.addOnActiveSessionsChangedListener(this, componentName)
            callback?.onSessionsChanged(manager.getActiveSessions(componentName))
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sessionManager?.removeOnActiveSessionsChangedListener(this)
        instance = null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        isConnected = true
        // onConnected is sent only to a callback registered at connect time; later callbacks never
        // receive it.
        if (callback == null) return
        handler.post(ConnectedTask)
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        isConnected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        super.onNotificationPosted(sbn, rankingMap)
        // Events without a callback are discarded, not queued.
        if (callback == null || sbn == null) return
        handler.post(PostedTask(sbn, rankingMap))
    }

    override fun onNotificationRankingUpdate(rankingMap: RankingMap?) {
        super.onNotificationRankingUpdate(rankingMap)
        if (callback == null || rankingMap == null) return
        handler.post(RankingUpdateTask(rankingMap))
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        super.onNotificationRemoved(sbn, rankingMap)
        if (callback == null || sbn == null) return
        handler.post(RemovedTask(sbn, rankingMap))
    }

    interface NotificationCallback {
        fun onAttached()
        fun onConnected()
        fun onSessionsChanged(controllers: List<MediaController>)
        fun onRankingUpdated(rankingMap: RankingMap?)
        fun onNotificationEvent(notification: StatusBarNotification, posted: Boolean,
                rankingMap: RankingMap?)
    }

    private class PostedTask(
            val nf: StatusBarNotification,
            val rm: RankingMap?
    ) : Runnable {
        override fun run() {
            // Rechecked here because a disconnect can happen between posting and running.
            if (!isConnected) return
            callback?.onNotificationEvent(nf, true, rm)
        }
    }

    private class RemovedTask(
            val nf: StatusBarNotification,
            val rm: RankingMap?
    ) : Runnable {
        override fun run() {
            if (!isConnected) return
            callback?.onNotificationEvent(nf, false, rm)
        }
    }

    private class RankingUpdateTask(val rm: RankingMap) : Runnable {
        override fun run() {
            if (!isConnected) return
            callback?.onRankingUpdated(rm)
        }
    }

    private object ConnectedTask : Runnable {
        override fun run() {
            if (!isConnected) return
            callback?.onConnected()
        }
    }
}
