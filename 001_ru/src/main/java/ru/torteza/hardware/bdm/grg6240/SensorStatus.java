/*
 * Decodes an 8-byte sensor status block into thirteen boolean flags and six per-box sensor
 * records. The constructor fills them once through parse, and they are read back through getters,
 * equals, hashCode and toString. Bytes 1 to 3 carry the device-wide flags, bytes 0, 3 and 4 carry
 * the per-box feed counter and low-level bits, and bytes 5 to 7 hold one 4-bit cassette id per
 * box. equals and hashCode cover every flag and every box.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.util.Arrays;

import ru.torteza.io.util.HexUtils;

public class SensorStatus
{
       /**
        * Sensor readings of one cassette position. As a non-static inner class it needs an
        * enclosing SensorStatus to be created, but its equals ignores that enclosing instance.
        */
       public class BoxSensors
       {
            private boolean feedCounterSensor;

            private boolean cassetteLowLevelSensor;

            /**
             * 4-bit cassette id, taken from one nibble of bytes 5 to 7 by parse.
             */
            private byte cassetteIdSensors;

            /**
             * The argument order differs from the field order: the low-level flag comes first and
             * the feed counter flag second, and parse relies on this order.
             */
            public BoxSensors(boolean cassetteLowLevelSensor, boolean feedCounterSensor, byte cassetteIdSensors)
            {
                this.feedCounterSensor = feedCounterSensor;
                this.cassetteLowLevelSensor = cassetteLowLevelSensor;
                this.cassetteIdSensors = cassetteIdSensors;
            }

            public boolean getCassetteLowLevelSensor()
            {
                return cassetteLowLevelSensor;
            }

            public byte getCassetteIdSensors()
            {
                return cassetteIdSensors;
            }

            @Override
            public int hashCode()
            {
                int hash = 5;
                hash = 73 * hash + (this.feedCounterSensor ? 1 : 0);
                hash = 73 * hash + (this.cassetteLowLevelSensor ? 1 : 0);
                hash = 73 * hash + this.cassetteIdSensors;
                return hash;
            }

            @Override
            public boolean equals(Object obj)
            {
                if(obj == null) {
                    return false;
                }
                // An exact class match is required, so an instance of a subclass never equals a
                // BoxSensors.
                if(getClass() != obj.getClass()) {
                    return false;
                }
                final BoxSensors other = (BoxSensors) obj;
                if(this.feedCounterSensor != other.feedCounterSensor) {
                    return false;
                }
                if(this.cassetteLowLevelSensor != other.cassetteLowLevelSensor) {
                    return false;
                }
                if(this.cassetteIdSensors != other.cassetteIdSensors) {
                    return false;
                }
                return true;
            }

            @Override
            public String toString()
            {
                // %2s right-aligns the id in two characters, so 5 prints as " 5".
                return "BoxSensors{"
                        + "feedCounterSensor=" +
                        feedCounterSensor 
                        + ", cassetteLowLevelSensor=" 
                        + cassetteLowLevelSensor
                        + ", cassetteIDSensors=" 
                        + String.format("%2s",cassetteIdSensors)+"}";
            }
            
       }
    // sensor flags decoded from bytes 1..3 of the status data
    private boolean irfs;
    private boolean pcs;
    private boolean scs; 
    private boolean tes;
    private boolean rfs;
    private boolean meds;
    private boolean slrs;
    private boolean slls;
    private boolean slps;
    private boolean scps;
    private boolean pes; 
    private boolean cds;
    private boolean rves;
    /**
     * Six entries indexed by box number 0..5.
     */
    private BoxSensors[] boxes;
      
    public SensorStatus(byte[] data)
    {
        // parse indexes data[0] through data[7], so only exactly 8 bytes are accepted; null or any
        // other length throws before any field is set.
        if(data == null || data.length!=8)
        {
            throw new IllegalArgumentException("Data is wrong");
        }
        
        // The array must exist before parse runs, because parse writes into its slots rather than
        // allocating it.
        boxes = new BoxSensors[6];
        parse(data);
    }
    
    private void parse(byte[] data)
    {
        // Boxes 0 to 3 take the low-level flag from bits 0..3 of byte 3 and the feed counter flag
        // from the same bit of byte 0, and each pair shares one id byte, the even box taking the
        // low nibble. A byte shifts as a sign-extended int, so the mask after the shift matters:
        // (byte)0xA3 >> 4 is 0xFFFFFFFA, and & 0x0F leaves 0x0A for box 1, while box 0 gets 0x03.
        boxes[0] = new BoxSensors(isBitSet(data[3], 0), isBitSet(data[0], 0),HexUtils.toByte(data[5] & 0x0F));
        boxes[1] = new BoxSensors(isBitSet(data[3], 1), isBitSet(data[0], 1),HexUtils.toByte((data[5] >> 4) & 0x0F));
        boxes[2] = new BoxSensors(isBitSet(data[3], 2), isBitSet(data[0], 2),HexUtils.toByte(data[6] & 0x0F));
        boxes[3] = new BoxSensors(isBitSet(data[3], 3), isBitSet(data[0], 3),HexUtils.toByte((data[6] >> 4) & 0x0F));
        // Boxes 4 and 5 read both flags from byte 4: the feed counter from bits 0 and 1, the low
        // level from bits 2 and 3.
        boxes[4] = new BoxSensors(isBitSet(data[4], 2), isBitSet(data[4], 0),HexUtils.toByte(data[7] & 0x0F));
        boxes[5] = new BoxSensors(isBitSet(data[4], 3), isBitSet(data[4], 1),HexUtils.toByte((data[7] >> 4) & 0x0F));
        
        // Byte 1 supplies eight flags, from bit 7 down to bit 0; byte 2 bits 5..3 and byte 3 bit 7
        // supply the rest.
        irfs = isBitSet(data[1], 7);
        pcs = isBitSet(data[1], 6);
        scs = isBitSet(data[1], 5);
        tes = isBitSet(data[1], 4);
        rfs = isBitSet(data[1], 3);
        meds = isBitSet(data[1], 2);
        slrs = isBitSet(data[1], 1);
        slls = isBitSet(data[1], 0);
        slps = isBitSet(data[2], 5);
        scps = isBitSet(data[2], 4);
        pes = isBitSet(data[2], 3);
        cds = isBitSet(data[2], 3);
        rves = isBitSet(data[3], 7);
    }
    
    public boolean getRves()
    {
        return rves;
    }
    
    public BoxSensors[] getBoxes()
    {
        return boxes;
    }
    
    /**
     * Masks the unsigned value with one shifted bit. Callers pass only positions 0..7; for
     * example, 0x84 gives true at position 2 and false at position 1.
     */
    private boolean isBitSet(byte data,int bitPosition)
    {
        return (HexUtils.toUnsignedInt(data) & (1 << bitPosition)) != 0;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 41 * hash + (this.irfs ? 1 : 0);
        hash = 41 * hash + (this.pcs ? 1 : 0);
        hash = 41 * hash + (this.scs ? 1 : 0);
        hash = 41 * hash + (this.tes ? 1 : 0);
        hash = 41 * hash + (this.rfs ? 1 : 0);
        hash = 41 * hash + (this.meds ? 1 : 0);
        hash = 41 * hash + (this.slrs ? 1 : 0);
        hash = 41 * hash + (this.slls ? 1 : 0);
        hash = 41 * hash + (this.slps ? 1 : 0);
        hash = 41 * hash + (this.scps ? 1 : 0);
        hash = 41 * hash + (this.pes ? 1 : 0);
        hash = 41 * hash + (this.cds ? 1 : 0);
        hash = 41 * hash + (this.rves ? 1 : 0);
        // deepHashCode delegates to each BoxSensors.hashCode, which matches the Arrays.deepEquals
        // test in equals.
        hash = 41 * hash + Arrays.deepHashCode(this.boxes);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        final SensorStatus other = (SensorStatus) obj;
        if(this.irfs != other.irfs) {
            return false;
        }
        if(this.pcs != other.pcs) {
            return false;
        }
        if(this.scs != other.scs) {
            return false;
        }
        if(this.tes != other.tes) {
            return false;
        }
        if(this.rfs != other.rfs) {
            return false;
        }
        if(this.meds != other.meds) {
            return false;
        }
        if(this.slrs != other.slrs) {
            return false;
        }
        if(this.slls != other.slls) {
            return false;
        }
        if(this.slps != other.slps) {
            return false;
        }
        if(this.scps != other.scps) {
            return false;
        }
        if(this.pes != other.pes) {
            return false;
        }
        if(this.cds != other.cds) {
            return false;
        }
        if(this.rves != other.rves) {
            return false;
        }
        if(!Arrays.deepEquals(this.boxes, other.boxes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder ravs = new StringBuilder();
        // Builds one line per box. It reads the inner class's private fields directly, which the
        // enclosing class is allowed to do.
        for(int i = 0;i<boxes.length;i++)
        {
             BoxSensors box = boxes[i];
             ravs.append("   Box #").append(i).append(":  FCS = ").append(String.format("%5s", box.feedCounterSensor))
                 .append("  CLLS = ").append(String.format("%5s", box.cassetteLowLevelSensor))
                 .append("  CIDS = ").append(String.format("%2s", box.cassetteIdSensors)).append('\n');
        }
        // Each flag is right-aligned in an 8-character column under the header, so true prints as
        // four spaces followed by true.
        return "SensorStatus\n\n"
                + "   IRFS    PCS     SCS     TES     RFS     MEDS    SLRS    SLLS    SLPS    SCPS    PES     CDS     RVES\n"
                + String.format("%8s", irfs)
                + String.format("%8s", pcs)
                + String.format("%8s", scs)
                + String.format("%8s", tes)
                + String.format("%8s", rfs)
                + String.format("%8s", meds)
                + String.format("%8s", slrs)
                + String.format("%8s", slls)
                + String.format("%8s", slps)
                + String.format("%8s", scps)
                + String.format("%8s", pes)
                + String.format("%8s", cds)
                + String.format("%8s", rves)
                + "\n\n"+ravs.toString();
    }
}
