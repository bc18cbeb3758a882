/*
 * Reads bundled Compose resources as bytes or as a URI, prefixing each relative path with this
 * package's composeResources folder, and groups resource kinds in nested objects.
 */
package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object Res {
  /**
   * Suspends while the file's bytes are read.
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/sollero.composeapp.generated.resources/$path")

  fun getUri(path: String): String =
      getResourceUri("composeResources/sollero.composeapp.generated.resources/$path")

  object drawable

  object string

  object array

  object plurals

  object font
}
