/*
 * One cosign of a value as the flowsheet services send it: the instant (CI) and user (CU).
 */
package com.brivitra.clinical.model.flowsheets;

import java.io.Serializable;
import java.util.Date;

public class CosignInformation implements Serializable
{
    public Date CI;
    public String CU;
}
