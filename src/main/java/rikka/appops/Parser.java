/*
 * Reads from a SourceReader into a ParseContext, possibly throwing IOException.
 */
package rikka.appops;

import java.io.IOException;

public interface Parser {
   ViewUtils DEFAULT = new ViewUtils();

   void read(SourceReader in, ParseContext ctx) throws IOException;
}
