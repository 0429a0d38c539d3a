package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class MobileKeysConnector(
    private val context: Context,
    private val executor: KeyExecutor
) : KeyConnector {

    override fun newSession(
        callback: MobileKeysCallback,
        serverConfig: ServerConfig,
        deviceInfo: DeviceInfo,
        appConfig: AppConfig,
        pendingEvents: Queue<KeyEvent>,
        properties: List<ApplicationProperty>
    ): KeySession {
        return KeySession(
            loaders = listOf(
                KeyLoader(appConfig)
            ),
            executor = executor,
            callback = callback
        )
    }

    override fun defaultSession(): KeySession {
        return KeySession(
            loaders = listOf(
                KeyStoreReader(context),
                KeyCacheWriter(context),
                KeyStateStore(context),
                KeyTableSync(context, executor)
            ),
            executor = executor
        )
    }
}
