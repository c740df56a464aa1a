/*
 * Creates OkHttp clients and builders. On API 16 to 21 each builder gets a TLS 1.2 socket factory,
 * the system's default X509 trust manager and a fixed connection spec list. On other levels the
 * fresh builder passes through unchanged.
 */
package com.bridabex.android.networking

import android.os.Build
import android.util.Log
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.TlsVersion
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

class OkHttpClientBuilder {
  companion object {
    // Enables TLS 1.2 on API levels 16 through 21.
    private fun enableTls12OnPreLollipop(builder: OkHttpClient.Builder): OkHttpClient.Builder {
      if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT >= 22) {
        return builder;
      }
      try {
        val sc = SSLContext.getInstance("TLSv1.2")
        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source.
        sc.init(null, null, null)
        builder.sslSocketFactory(Tls12SocketFactory(sc.socketFactory), buildTrustManager()[0])

        // Spec derived from ConnectionSpec.MODERN_TLS, restricted to TlsVersion.TLS_1_2.
        val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .build()

        val specs = ArrayList<ConnectionSpec>()
        specs.add(cs)
        // COMPATIBLE_TLS lets hosts without TLS 1.2 still connect, and CLEARTEXT keeps plain http
        // URLs usable, since OkHttp refuses a scheme with no matching spec.
        specs.add(ConnectionSpec.COMPATIBLE_TLS)
        specs.add(ConnectionSpec.CLEARTEXT)
        builder.connectionSpecs(specs)
      } catch (e: Exception) {
        // The builder is still returned, keeping any settings applied before the failure.
        Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e)
      }

      return builder
    }

    @JvmStatic
    fun buildGenericClient(): OkHttpClient {
      val builder = OkHttpClient.Builder()
      enableTls12OnPreLollipop(builder);

      return builder.build()
    }

    fun buildGenericBuilder(): OkHttpClient.Builder {
      try {
        val builder = OkHttpClient.Builder()
        enableTls12OnPreLollipop(builder);
        return builder
      } catch (e: Exception) {
        throw RuntimeException(e)
      }
    }

    fun buildGlideClientBuilder(): OkHttpClient.Builder {
      val builder = OkHttpClient.Builder()
      enableTls12OnPreLollipop(builder);
      return builder
    }

    // The platform's default X509 trust managers, handed to the client with the TLS 1.2 socket factory.
    fun buildTrustManager(): Array<X509TrustManager> {
      val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      // A null KeyStore makes the factory load the system's default certificate authorities.
      factory.init(null as KeyStore?)
      return factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
    }
  }
}
