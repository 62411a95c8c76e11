/*
 * Subclass of CmdFactory with an empty body, so it behaves exactly like its parent.
 */
package com.talneno.gameplatform.key.cmd.v1;

import com.talneno.gameplatform.key.cmd.CmdFactory;

public class CmdFactory_v1 extends CmdFactory
{
}
