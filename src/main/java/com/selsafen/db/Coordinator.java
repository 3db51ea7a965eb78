/*
 * Timed wait and single-waiter wake-up on one shared monitor, pairing espera with libera.
 */
package com.selsafen.db;

class Coordinator {
  public synchronized void espera(long ms) throws InterruptedException {
    wait(ms);
  }

  public synchronized void libera() {
    notify();
  }
}
