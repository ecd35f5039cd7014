/*
 * Lists the bill retrieval modes, each carrying the signed byte that F5xDevice.retrieve sends as
 * its single argument.
 */
package ru.torteza.hardware.bdm.f5x;

class F5x
{

   enum BillRetrieval
   {
      FrontToPoolSection((byte)0), FrontStoreToCapture((byte)1), RearStoreToCapture((byte)-127), RearToPoolSection((byte)-128);
      byte cmd;

      BillRetrieval(byte cmd) {this.cmd = cmd;}
   }

}
