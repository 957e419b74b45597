/*
 * Holds a byte array for transfer; the constructor keeps only the data.
 */
package app.bytes;

public class Payload {

  public byte[] data;

  public Payload(byte[] data, String transactionUid) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

}
