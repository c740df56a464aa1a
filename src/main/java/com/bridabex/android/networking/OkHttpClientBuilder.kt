package com.bridabex.android.networking

import android.os.Build
import android.util.Log
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import n.f0
import n.k_2
import n.x

class OkHttpClientBuilder {
  companion object {
    // Enables TLS 1.2 on API levels 16 through 21.
    private fun enableTls12OnPreLollipop(builder: x.a_2): x.a_2 {
      if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT >= 22) {
        return builder;
      }
      try {
        val sc = SSLContext.getInstance("TLSv1.2")
        sc.init(null, null, null)
        // buildTrustManager()[0] throws if no X509 manager exists; the catch below absorbs it.
        builder.a(Tls12SocketFactory(sc.socketFactory), buildTrustManager()[0])

        // Spec derived from k_2.g, restricted to f0.TLS_1_2.
        val cs = k_2.a_2(k_2.g)
            .a(f0.TLS_1_2)
            .a()

        val specs = ArrayList<k_2>()
        specs.add(cs)
        specs.add(k_2.h)
        specs.add(k_2.i)
        builder.a(specs)
      } catch (e: Exception) {
        Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e)
      }

      return builder
    }

    @JvmStatic
    fun buildGenericClient(): x {
      val builder = x.a_2()
      // The builder is modified in place, so the return value can be ignored.
      enableTls12OnPreLollipop(builder);

      return builder.a()
    }

    fun buildGenericBuilder(): x.a_2 {
      try {
        val builder = x.a_2()
        enableTls12OnPreLollipop(builder);
        return builder
      } catch (e: Exception) {
        throw RuntimeException(e)
      }
    }

    fun buildGlideClientBuilder(): x.a_2 {
      val builder = x.a_2()
      enableTls12OnPreLollipop(builder);
      return builder
    }

    // The platform's default X509 trust managers, handed to the client with the TLS 1.2 socket factory.
    fun buildTrustManager(): Array<X509TrustManager> {
      val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      // A null KeyStore makes the factory use the platform's default trust store.
      factory.init(null as KeyStore?)
      return factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
    }
  }
}
