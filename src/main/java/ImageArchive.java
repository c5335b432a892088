/*
 * Loads a packed resource holding a 12-byte header of three big-endian ints (total size, index
 * size, entry count), an index of named records and a data block, then serves entries from that
 * block by name. The constructor parses the index into parallel name, size and offset arrays and
 * can read the data. Every accessor looks up through findEntry and matchesEntry, then slices data
 * at the entry's offset and size. extractEntry expands entries whose first four bytes equal
 * SIGNATURE_RAW with decompressLzss.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageArchive {
   private byte[][] entryNames;
   private short[] entrySizes;
   /**
    * Start of each entry within data, as the running sum of earlier sizes; index k lines up with
    * entryNames and entrySizes.
    */
   public int[] entryOffsets;
   private byte[] data;
   private int indexSize;
   private int entryCount;
   private int totalSize;
   public boolean loaded = false;
   private static final byte HEADER_LENGTH = 12;
   public static final byte[] SIGNATURE_RAW = new byte[]{10, 11, 12, 33};
   public static final byte[] SIGNATURE_COMPRESSED = new byte[]{10, 11, 12, 46};
   public static final byte[] PLTE_TAG = new byte[]{80, 76, 84, 69};

   public void clear() {
      this.entryNames = null;
      this.entrySizes = null;
      this.entryOffsets = null;
      this.data = null;
   }

   /**
    * Any exception from extraction or wrapping is printed and null is returned.
    */
   public InputStream openStream(String entryName) {
      try {
         byte[] entryBytes = this.extractEntry(entryName);
         return new ByteArrayInputStream(entryBytes);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Any read exception, including more index records than the header's entry count, leaves loaded
    * false.
    */
   public ImageArchive(String archivePath, boolean loadData) {
      try {
         // This class resolves the path. A missing resource fails on the first read and leaves
         // loaded false.
         DataInputStream input = new DataInputStream(ImageArchive.class.getResourceAsStream(archivePath));
         byte[] intBuffer = new byte[4];
         input.readFully(intBuffer);
         this.totalSize = this.readInt(intBuffer);
         input.readFully(intBuffer);
         this.indexSize = this.readInt(intBuffer);
         input.readFully(intBuffer);
         this.entryCount = this.readInt(intBuffer);
         byte[] index = new byte[this.indexSize];
         input.readFully(index);
         this.entryNames = new byte[this.entryCount][];
         this.entryOffsets = new int[this.entryCount];
         this.entrySizes = new short[this.entryCount];
         int recordStart = 0;
         int entryIndex = 0;
         int offset = 0;
         int copyIndex = 0;

         // index records: 4-byte size followed by the entry name, separated by byte 13
         for(int pos = 0; pos < index.length; ++pos) {
            // A record ends at a byte 13 or at the last index byte and needs at least one name
            // byte after its 4-byte size; the name runs from recordStart + 4 up to but not
            // including pos.
            if ((index[pos] == 13 || pos == index.length - 1) && pos - recordStart - 4 > 0) {
               // The short cast keeps only the low 16 bits of the big-endian size field.
               this.entrySizes[entryIndex] = (short)(index[recordStart] << 24 | index[recordStart + 1] << 16 | index[recordStart + 2] << 8 | index[recordStart + 3] & 255);
               // Sizes 100 then 50 give offsets 0 and 100.
               this.entryOffsets[entryIndex] = offset;
               offset += this.entrySizes[entryIndex];
               int nameLength = pos - recordStart - 4;
               this.entryNames[entryIndex] = new byte[nameLength];

               for(copyIndex = 0; copyIndex < nameLength; ++copyIndex) {
                  this.entryNames[entryIndex][copyIndex] = index[recordStart + 4 + copyIndex];
               }

               recordStart = pos + 1;
               ++entryIndex;
            }
         }

         if (loadData) {
            // Data is whatever follows the header and index: totalSize 1000 and indexSize 88 give
            // 1000 - 88 - 12 = 900 bytes. Without loadData, data stays null and the slicing
            // accessors cannot return content.
            this.data = new byte[this.totalSize - this.indexSize - HEADER_LENGTH];
            input.readFully(this.data);
         }

         input.close();
         System.gc();
         this.loaded = true;
      } catch (Exception e) {
         this.loaded = false;
      }

   }

   private int readInt(byte[] bytes) {
      return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
   }

   /**
    * Decodes straight from data; null for an unknown name or a failed decode.
    */
   public Image createImage(String entryName) {
      Image image = null;
      int entryIndex = this.findEntry(entryName);
      if (entryIndex == -1) {
         return null;
      } else {
         try {
            image = Image.createImage(this.data, this.entryOffsets[entryIndex], this.entrySizes[entryIndex]);
         } catch (Exception e) {
            e.printStackTrace();
         }

         return image;
      }
   }

   /**
    * Works on a copy, so data is never modified. With replacePalette, the entry named entryName +
    * "_plt" is written just after the first occurrence of the four-byte tag in plteHex; if that
    * entry is absent, index -1 throws and null is returned.
    */
   public Image createImageWithPalette(String entryName, boolean replacePalette) {
      Image image = null;
      int entryIndex = this.findEntry(entryName);
      if (entryIndex == -1) {
         return null;
      } else {
         try {
            byte[] imageBytes = new byte[this.entrySizes[entryIndex]];
            System.arraycopy(this.data, this.entryOffsets[entryIndex], imageBytes, 0, imageBytes.length);
            if (replacePalette) {
               String[] plteHex = new String[]{"50", "4c", "54", "45"};
               int paletteIndex = this.findEntry(entryName + "_plt");
               byte[] paletteBytes = new byte[this.entrySizes[paletteIndex]];
               System.arraycopy(this.data, this.entryOffsets[paletteIndex], paletteBytes, 0, paletteBytes.length);
               int matched = 0;

               for(int pos = 0; pos < imageBytes.length - 3; ++pos) {
                  for(int k = 0; k < 4; ++k) {
                     // Integer.toHexString of a negative byte yields eight digits, so only
                     // non-negative bytes can match these strings; matched restarts at 0 for each
                     // position.
                     if (Integer.toHexString(imageBytes[pos + k]).equals(plteHex[k])) {
                        ++matched;
                     }
                  }

                  if (matched >= 4) {
                     int paletteStart = pos + 4;

                     // Only the first tag is patched, in place, so the image keeps length
                     // entrySizes[entryIndex].
                     for(int k = 0; k < paletteBytes.length; ++k) {
                        imageBytes[paletteStart + k] = paletteBytes[k];
                     }
                     break;
                  }

                  matched = 0;
               }
            }

            image = Image.createImage(imageBytes, 0, this.entrySizes[entryIndex]);
         } catch (Exception e) {
            e.printStackTrace();
         }

         return image;
      }
   }

   public String getString(String entryName) {
      int entryIndex = this.findEntry(entryName);
      if (entryIndex == -1) {
         return null;
      }
      int offset = this.entryOffsets[entryIndex];
      short size = this.entrySizes[entryIndex];
      return decodeString(this.data, offset, size);
   }

   /**
    * A lead byte with bit 7 clear is one char; bit 7 with bit 5 clear takes 5 + 6 bits from two
    * bytes; bit 7 with bit 5 set takes 4 + 6 + 6 bits from three. For example 0xC3 0xA9 gives (3
    * << 6) + 41 = 233.
    */
   public static String decodeString(byte[] data, int start, int size) {
      char[] chars = new char[size * 2];
      int pos = 0;
      int count = 0;

      while (pos < size) {
         try {
            char c;
            if ((data[pos + start] & 128) != 0) {
               if ((data[pos + start] & 32) != 0) {
                  c = (char)(((data[pos + start] & 15) << 12) + ((data[pos + 1 + start] & 63) << 6) + (data[pos + 2 + start] & 63));
                  pos += 3;
               } else {
                  c = (char)(((data[pos + start] & 31) << 6) + (data[pos + 1 + start] & 63));
                  pos += 2;
               }
            } else {
               c = (char)data[pos + start];
               pos++;
            }
            chars[count++] = c;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The first decoded char is dropped, so chars 'X', 'h', 'i' yield "hi"; zero or one char
      // yields an empty string.
      return count == 0 ? "" : new String(chars, 1, count - 1);
   }

   /**
    * Null for an unknown name; otherwise a copy of the entry, replaced by its decompressed form
    * when the signature says so.
    */
   public byte[] extractEntry(String entryName) {
      int entryIndex = this.findEntry(entryName);
      if (entryIndex >= 0 && entryIndex < this.entrySizes.length) {
         byte[] entryBytes = new byte[this.entrySizes[entryIndex]];

         System.arraycopy(this.data, this.entryOffsets[entryIndex], entryBytes, 0, entryBytes.length);
         int status = 0;
         ByteArrayInputStream input = new ByteArrayInputStream(entryBytes);
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         try {
            byte[] signature = new byte[4];
            input.read(signature);

            for(int k = 2; k >= 0; --k) {
               if (signature[k] != SIGNATURE_RAW[k]) {
                  status = 1;
               }
            }

            // With the first three bytes matching, the fourth decides: SIGNATURE_RAW keeps status
            // 0, SIGNATURE_COMPRESSED gives 2, anything else 1. Only status 0 decompresses; every
            // other entry is returned as stored, signature included.
            if (status == 0 && signature[3] != SIGNATURE_RAW[3]) {
               if (signature[3] == SIGNATURE_COMPRESSED[3]) {
                  status = 2;
               } else {
                  status = 1;
               }
            }

            if (status == 0) {
               // The stream is already past the four signature bytes, so only the payload is
               // expanded.
               decompressLzss(input, output, 0, 1);
               entryBytes = output.toByteArray();
            }

            output.close();
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return entryBytes;
      } else {
         return null;
      }
   }

   /**
    * Returns the first matching index, or -1 for null or no match; the query is compared as
    * String.getBytes in the platform encoding.
    */
   public int findEntry(String entryName) {
      if (entryName == null) {
         return -1;
      } else {
         byte[] nameBytes = entryName.getBytes();

         for(int k = 0; k < this.entryOffsets.length; ++k) {
            if (this.matchesEntry(k, nameBytes)) {
               return k;
            }
         }

         return -1;
      }
   }

   /**
    * The query's first byte is skipped: it must be one byte longer than the stored name and equal
    * it from the second byte on, so "/logo" matches a stored "logo".
    */
   private boolean matchesEntry(int entryIndex, byte[] entryNameBytes) {
      if (this.entryNames[entryIndex].length != entryNameBytes.length - 1) {
         return false;
      } else {
         for(int k = 1; k < entryNameBytes.length; ++k) {
            if (this.entryNames[entryIndex][k - 1] != entryNameBytes[k]) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Decodes LZSS through a 4096-byte window indexed modulo 4096, zero-filled and starting at
    * position 4078. Each flag bit picks a literal byte (1) or a two-byte back-reference (0).
    * Returns the bytes written, or -1 if none; decoding stops when input runs out, even mid-item.
    */
   public static int decompressLzss(ByteArrayInputStream input, ByteArrayOutputStream output, int written, int reserved) {
      int windowSize = 4096;
      int maxMatch = 18;
      int threshold = 2;
      int state = 0;
      int flags = 0;
      int windowPos = 0;
      int copied = 0;
      int matchLength = 0;
      int matchOffset = 0;
      byte[] window = new byte[windowSize + maxMatch - 1];
      int total = 0;
      if (state == 0) {
         windowPos = windowSize - maxMatch;
         flags = 0;
      }

      while (true) {
         // copy pending back-reference bytes from the sliding window
         if (state == 2 && copied <= matchLength) {
            byte b = window[matchOffset + copied & windowSize - 1];
            window[windowPos++] = b;
            output.write(b);
            written++;
            windowPos &= windowSize - 1;
            copied++;
            total++;
            continue;
         }

         // OR-ing 0xFF00 into each flag byte keeps bit 8 set for eight shifts, so a new flag byte
         // is read after every eight items.
         if (((flags >>>= 1) & 256) == 0) {
            int read;
            if ((read = input.read()) == -1) {
               break;
            }

            flags = read | 65280;
         }

         if ((flags & 1) == 1) {
            int read;
            if ((read = input.read()) != -1) {
               window[windowPos++] = (byte) read;
               windowPos &= windowSize - 1;
               output.write((byte) read);
               written++;
               total++;
               state = 1;
               continue;
            }
         } else {
            int low;
            int high;
            if ((low = input.read()) != -1 && (high = input.read()) != -1) {
               // 12-bit offset from low plus the high nibble of high, length from its low nibble:
               // low 0x10 and high 0x35 give offset 0x310 (784) and matchLength 7, copying 8
               // bytes.
               matchOffset = low | (high & 240) << 4;
               matchLength = (high & 15) + threshold;
               copied = 0;
               state = 2;
               continue;
            }
         }

         break;
      }

      if (total == 0) {
         return -1;
      }

      return total;
   }
}
