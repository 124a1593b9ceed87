/*
 * Maps MIME types to file extensions and UPnP item classes, and builds, normalizes and matches the
 * colon-separated, four-field protocol-info strings (transport:network:MIME type:extra info) that
 * a DLNA media server advertises. A single instance is created when the class loads and is fetched
 * with getParser. It holds a MIME-to-enum dictionary and a list of supported protocol strings that
 * the constructor seeds. buildProtocol picks a DLNA profile name through build4thField, stores the
 * result without flags in the list (profiled entries at the front, wildcard entries at the back)
 * and returns it with the DLNA.ORG_OP/CI flags added by attachAdditionalFlags.
 * getCurrentProtocolInfo publishes the list as one comma-joined string, and isSupportedProtocol
 * matches incoming strings against it by prefix.
 */
package com.samsung.upnp.media.server.object;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DLNAProfileParser {
	// Image Mime type
	public static final String MIME_IMAGE_JPEG="image/jpeg";
	public static final String MIME_IMAGE_PNG="image/png";

	// RAW_AUDIO Mime type
	public static final String MIME_AUDIO_RAW="audio/vnd.dolby.dd-raw";

	// AAC Mime type
	public static final String MIME_AUDIO_ADTS="audio/vnd.dlna.adts";

	// T9 WMA Mime type
	public static final String MIME_VIDEO_ASF="video/x-ms-asf";

	// AVC/AAC Mime Type
	public static final String MIME_AUDIO_3GPP="audio/3gpp";
	public static final String MIME_VIDEO_3GPP="video/3gpp";

	// LPCM Mime type
	public static final String MIME_AUDIO_L16="audio/L16";

	// AVC/AAC Mime Type
	public static final String MIME_AUDIO_MP4="audio/mp4";
	public static final String MIME_VIDEO_MP4="video/mp4";

	// MP3 Mime Type
	public static final String MIME_AUDIO_MPEG="audio/mpeg";

	// MPEG2(TS) Mime Type
	public static final String MIME_VIDEO_MPEG="video/mpeg";
	public static final String MIME_VIDEO_TTS="video/vnd.dlna.mpeg-tts";

	// Sony OMA Mime Type
	public static final String MIME_AUDIO_SONY_OMA="audio/x-sony-oma";

	// ASF/WMA Mime Type
	public static final String MIME_AUDIO_WMA="audio/x-ms-wma";

	// ASF/WMV Mime Type
	public static final String MIME_VIDEO_WMV="video/x-ms-wmv";

	// AVI Mime Type (Video Only)
	public static final String MIME_VIDEO_AVI="video/avi";


	// Postfix
	public static final String POSTFIX_JPEG=".jpeg";
	public static final String POSTFIX_PNG=".png";
	public static final String POSTFIX_RAW=".raw";
	public static final String POSTFIX_ADTS=".adts";
	public static final String POSTFIX_ASF=".asf";
	public static final String POSTFIX_3GPP=".3gpp";
	public static final String POSTFIX_3GP=".3gp";
	public static final String POSTFIX_LPCM=".lpcm";
	public static final String POSTFIX_MP4=".mp4";
	public static final String POSTFIX_MPEG=".mpeg";
	public static final String POSTFIX_WMA=".wma";
	public static final String POSTFIX_WMV=".wmv";
	public static final String POSTFIX_AVI=".avi";
	public static final String POSTFIX_MP3=".mp3";
	
	// IMAGE
	public static final String JPEG_SM="JPEG_SM";
	public static final String JPEG_MED="JPEG_MED";
	public static final String JPEG_LRG="JPEG_LRG";
	public static final String JPEG_TN="JPEG_TN";
	public static final String JPEG_SM_ICO="JPEG_SM_ICO";
	public static final String JPEG_LRG_ICO="JPEG_LRG_ICO";
	public static final String PNG_LRG="PNG_LRG";
	public static final String PNG_TN="PNG_TN";
	public static final String PNG_SM_ICO="PNG_SM_ICO";
	public static final String PNG_LRG_ICO="PNG_LRG_ICO";

	// RAW AUDIO
	// Currently, not exist.

	// T9 WMA
	public static final String WMABASE="WMABASE";
	public static final String WMAFULL="WMAFULL";
	public static final String WMAPRO="WMAPRO";

	// AVC/AAC/3GP
	public static final String AVC_3GPP_BL_QCIF15_AAC="AVC_3GPP_BL_QCIF15_AAC";
	public static final String AVC_3GPP_BL_QCIF15_AAC_LTP="AVC_3GPP_BL_QCIF15_AAC_LTP";
	public static final String AVC_3GPP_BL_QCIF15_HEAAC="AVC_3GPP_BL_QCIF15_HEAAC";
	public static final String AVC_3GPP_BL_QCIF15_AMR="AVC_3GPP_BL_QCIF15_AMR";
	public static final String AVC_3GPP_BL_QCIF15_AMR_WBplus="AVC_3GPP_BL_QCIF15_AMR_WBplus";
	public static final String AVC_3GPP_BL_CIF15_AMR_WBplus="AVC_3GPP_BL_CIF15_AMR_WBplus";
	public static final String AVC_3GPP_BL_CIF30_AMR_WBplus="AVC_3GPP_BL_CIF30_AMR_WBplus";

	// ASF/WMV
	public static final String WMVMED_BASE="WMVMED_BASE";
	public static final String WMVMED_FULL="WMVMED_FULL";
	public static final String WMVMED_PRO="WMVMED_PRO";
	public static final String WMVHIGH_FULL="WMVHIGH_FULL";
	public static final String WMVHIGH_PRO="WMVHIGH_PRO";
	public static final String WMVHM_BASE="WMVHM_BASE";
	public static final String WMVSPLL_BASE="WMVSPLL_BASE";
	public static final String WMVSPML_BASE="WMVSPML_BASE";
	public static final String WMVSPML_MP3="WMVSPML_MP3";


	// AVC MP4
	public static final String AVC_MP4_BL_CIF15_AAC_LTP="AVC_MP4_BL_CIF15_AAC_LTP";
	public static final String AVC_MP4_BL_CIF15_AAC="AVC_MP4_BL_CIF15_AAC";
	public static final String AVC_MP4_BL_CIF15_HEAAC="AVC_MP4_BL_CIF15_HEAAC";
	public static final String AVC_MP4_BL_CIF30_AAC_LTP="AVC_MP4_BL_CIF30_AAC_LTP";
	public static final String AVC_MP4_BL_CIF30_AAC_MULT5="AVC_MP4_BL_CIF30_AAC_MULT5";
	public static final String AVC_MP4_BL_CIF30_AC3="AVC_MP4_BL_CIF30_AC3";
	public static final String AVC_MP4_BL_CIF30_AAC_LTP_MULT5="AVC_MP4_BL_CIF30_AAC_LTP_MULT5";
	public static final String AVC_MP4_BL_CIF30_HEAAC_L2="AVC_MP4_BL_CIF30_HEAAC_L2";
	public static final String AVC_MP4_BL_CIF30_MPEG1_L3="AVC_MP4_BL_CIF30_MPEG1_L3";
	public static final String AVC_MP4_BL_L3_SD_AAC="AVC_MP4_BL_L3_SD_AAC";
	public static final String AVC_MP4_BL_L3L_SD_AAC="AVC_MP4_BL_L3L_SD_AAC";
	public static final String AVC_MP4_BL_L3L_SD_HEAAC="AVC_MP4_BL_L3L_SD_HEAAC";
	public static final String AVC_MP4_BL_L2_CIF30_AAC="AVC_MP4_BL_L2_CIF30_AAC";
	public static final String AVC_MP4_BL_L12_CIF15_HEAAC="AVC_MP4_BL_L12_CIF15_HEAAC";
	public static final String AVC_MP4_BL_L1B_QCIF15_HEAAC="AVC_MP4_BL_L1B_QCIF15_HEAAC";
	public static final String AVC_MP4_MP_SD_AAC_MULT5="AVC_MP4_MP_SD_AAC_MULT5";
	public static final String AVC_MP4_MP_SD_AAC_LTP="AVC_MP4_MP_SD_AAC_LTP";
	public static final String AVC_MP4_MP_SD_AAC_LTP_MULT5="AVC_MP4_MP_SD_AAC_LTP_MULT5";
	public static final String AVC_MP4_MP_SD_AAC_LTP_MULT7="AVC_MP4_MP_SD_AAC_LTP_MULT7";
	public static final String AVC_MP4_MP_SD_ATRAC3plus="AVC_MP4_MP_SD_ATRAC3plus";
	public static final String AVC_MP4_MP_SD_AC3="AVC_MP4_MP_SD_AC3";
	public static final String AVC_MP4_MP_SD_HEAAC_L2="AVC_MP4_MP_SD_HEAAC_L2";
	public static final String AVC_MP4_MP_SD_MPEG1_L3="AVC_MP4_MP_SD_MPEG1_L3";
	public static final String AVC_MP4_MP_SD_BSAC="AVC_MP4_MP_SD_BSAC";
	public static final String AVC_MP4_BL_CIF15_AAC_520="AVC_MP4_BL_CIF15_AAC_520";
	public static final String AVC_MP4_BL_CIF15_AAC_LTP_520="AVC_MP4_BL_CIF15_AAC_LTP_520";
	public static final String AVC_MP4_BL_CIF30_BSAC="AVC_MP4_BL_CIF30_BSAC";
	public static final String AVC_MP4_BL_CIF30_BSAC_MULT5="AVC_MP4_BL_CIF30_BSAC_MULT5";
	public static final String AVC_MP4_BL_CIF15_BSAC="AVC_MP4_BL_CIF15_BSAC";
	public static final String AVC_MP4_BL_CIF15_AMR="AVC_MP4_BL_CIF15_AMR";


	// MPEG1
	public static final String MPEG1="MPEG1";

	// MPEG4_P2_MP4
	public static final String MPEG4_P2_MP4_ASP_AAC="MPEG4_P2_MP4_ASP_AAC";
	public static final String MPEG4_P2_MP4_ASP_HEAAC="MPEG4_P2_MP4_ASP_HEAAC";
	public static final String MPEG4_P2_MP4_ASP_HEAAC_MULT5="MPEG4_P2_MP4_ASP_HEAAC_MULT5";
	public static final String MPEG4_P2_MP4_SP_AAC_LTP="MPEG4_P2_MP4_SP_AAC_LTP";
	public static final String MPEG4_P2_MP4_SP_AAC="MPEG4_P2_MP4_SP_AAC";
	public static final String MPEG4_P2_MP4_SP_ATRAC3plus="MPEG4_P2_MP4_SP_ATRAC3plus";
	public static final String MPEG4_P2_MP4_SP_HEAAC="MPEG4_P2_MP4_SP_HEAAC";
	public static final String MPEG4_P2_MP4_ASP_ATRAC3plus="MPEG4_P2_MP4_ASP_ATRAC3plus";
	public static final String MPEG4_P2_MP4_SP_VGA_AAC="MPEG4_P2_MP4_SP_VGA_AAC";
	public static final String MPEG4_P2_MP4_SP_L2_AAC="MPEG4_P2_MP4_SP_L2_AAC";
	public static final String MPEG4_P2_MP4_SP_L2_AMR="MPEG4_P2_MP4_SP_L2_AMR";
	public static final String MPEG4_P2_MP4_SP_VGA_HEAAC="MPEG4_P2_MP4_SP_VGA_HEAAC";
	public static final String MPEG4_P2_MP4_ASP_L5_SO_AAC="MPEG4_P2_MP4_ASP_L5_SO_AAC";
	public static final String MPEG4_P2_MP4_ASP_L5_SO_HEAAC="MPEG4_P2_MP4_ASP_L5_SO_HEAAC";
	public static final String MPEG4_P2_MP4_ASP_L5_SO_HEAAC_MULT5="MPEG4_P2_MP4_ASP_L5_SO_HEAAC_MULT5";
	public static final String MPEG4_P2_MP4_ASP_L4_SO_AAC="MPEG4_P2_MP4_ASP_L4_SO_AAC";
	public static final String MPEG4_P2_MP4_ASP_L4_SO_HEAAC="MPEG4_P2_MP4_ASP_L4_SO_HEAAC";
	public static final String MPEG4_P2_MP4_ASP_L4_SO_HEAAC_MULT5="MPEG4_P2_MP4_ASP_L4_SO_HEAAC_MULT5";

	// MPEG4_H263_MP4 ( 2 )
	public static final String MPEG4_H263_MP4_P0_L10_AAC_LTP="MPEG4_H263_MP4_P0_L10_AAC_LTP";
	public static final String MPEG4_H263_MP4_P0_L10_AAC="MPEG4_H263_MP4_P0_L10_AAC";

	// AVC TS
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT7="AVC_TS_MP_HD_AAC_LTP_MULT7";
	public static final String AVC_TS_MP_HD_AAC_MULT5="AVC_TS_MP_HD_AAC_MULT5";
	public static final String AVC_TS_MP_HD_AC3="AVC_TS_MP_HD_AC3";
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT5="AVC_TS_MP_HD_AAC_LTP_MULT5";
	public static final String AVC_TS_MP_HD_AAC_LTP="AVC_TS_MP_HD_AAC_LTP";
	public static final String AVC_TS_MP_HD_HEAAC_L2="AVC_TS_MP_HD_HEAAC_L2";
	public static final String AVC_TS_MP_HD_MPEG1_L3="AVC_TS_MP_HD_MPEG1_L3";
	public static final String AVC_TS_BL_CIF30_AAC_940="AVC_TS_BL_CIF30_AAC_940";
	public static final String AVC_TS_BL_CIF30_AC3="AVC_TS_BL_CIF30_AC3";
	public static final String AVC_TS_BL_CIF30_AAC_MULT5="AVC_TS_BL_CIF30_AAC_MULT5";
	public static final String AVC_TS_BL_CIF30_AAC_LTP="AVC_TS_BL_CIF30_AAC_LTP";
	public static final String AVC_TS_BL_CIF30_AAC_LTP_MULT5="AVC_TS_BL_CIF30_AAC_LTP_MULT5";
	public static final String AVC_TS_BL_CIF15_AAC="AVC_TS_BL_CIF15_AAC";
	public static final String AVC_TS_MP_HD_AAC="AVC_TS_MP_HD_AAC";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT5="AVC_TS_MP_SD_AAC_LTP_MULT5";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT7="AVC_TS_MP_SD_AAC_LTP_MULT7";
	public static final String AVC_TS_MP_SD_AAC_LTP="AVC_TS_MP_SD_AAC_LTP";
	public static final String AVC_TS_MP_SD_AAC_MULT5="AVC_TS_MP_SD_AAC_MULT5";
	public static final String AVC_TS_MP_SD_AC3="AVC_TS_MP_SD_AC3";
	public static final String AVC_TS_MP_SD_HEAAC_L2="AVC_TS_MP_SD_HEAAC_L2";
	public static final String AVC_TS_MP_SD_MPEG1_L3="AVC_TS_MP_SD_MPEG1_L3";
	public static final String AVC_TS_MP_SD_BSAC="AVC_TS_MP_SD_BSAC";
	public static final String AVC_TS_BL_CIF15_AAC_540="AVC_TS_BL_CIF15_AAC_540";
	public static final String AVC_TS_BL_CIF15_AAC_LTP="AVC_TS_BL_CIF15_AAC_LTP";
	public static final String AVC_TS_BL_CIF15_BSAC="AVC_TS_BL_CIF15_BSAC";
	public static final String AVC_TS_BL_CIF15_AAC_540_ISO="AVC_TS_BL_CIF15_AAC_540_ISO";
	public static final String AVC_TS_BL_CIF15_AAC_540_T="AVC_TS_BL_CIF15_AAC_540_T";
	public static final String AVC_TS_BL_CIF15_AAC_ISO="AVC_TS_BL_CIF15_AAC_ISO";
	public static final String AVC_TS_BL_CIF15_AAC_LTP_ISO="AVC_TS_BL_CIF15_AAC_LTP_ISO";
	public static final String AVC_TS_BL_CIF15_AAC_LTP_T="AVC_TS_BL_CIF15_AAC_LTP_T";
	public static final String AVC_TS_BL_CIF15_AAC_T="AVC_TS_BL_CIF15_AAC_T";
	public static final String AVC_TS_BL_CIF15_BSAC_ISO="AVC_TS_BL_CIF15_BSAC_ISO";
	public static final String AVC_TS_BL_CIF15_BSAC_T="AVC_TS_BL_CIF15_BSAC_T";
	public static final String AVC_TS_BL_CIF30_AAC_940_ISO="AVC_TS_BL_CIF30_AAC_940_ISO";
	public static final String AVC_TS_BL_CIF30_AAC_940_T="AVC_TS_BL_CIF30_AAC_940_T";
	public static final String AVC_TS_BL_CIF30_AAC_LTP_ISO="AVC_TS_BL_CIF30_AAC_LTP_ISO";
	public static final String AVC_TS_BL_CIF30_AAC_LTP_MULT5_ISO="AVC_TS_BL_CIF30_AAC_LTP_MULT5_ISO";
	public static final String AVC_TS_BL_CIF30_AAC_LTP_MULT5_T="AVC_TS_BL_CIF30_AAC_LTP_MULT5_T";
	public static final String AVC_TS_BL_CIF30_AAC_LTP_T="AVC_TS_BL_CIF30_AAC_LTP_T";
	public static final String AVC_TS_BL_CIF30_AAC_MULT5_ISO="AVC_TS_BL_CIF30_AAC_MULT5_ISO";
	public static final String AVC_TS_BL_CIF30_AAC_MULT5_T="AVC_TS_BL_CIF30_AAC_MULT5_T";
	public static final String AVC_TS_BL_CIF30_AC3_ISO="AVC_TS_BL_CIF30_AC3_ISO";
	public static final String AVC_TS_BL_CIF30_AC3_T="AVC_TS_BL_CIF30_AC3_T";
	public static final String AVC_TS_BL_CIF30_HEAAC_L2="AVC_TS_BL_CIF30_HEAAC_L2";
	public static final String AVC_TS_BL_CIF30_HEAAC_L2_ISO="AVC_TS_BL_CIF30_HEAAC_L2_ISO";
	public static final String AVC_TS_BL_CIF30_HEAAC_L2_T="AVC_TS_BL_CIF30_HEAAC_L2_T";
	public static final String AVC_TS_BL_CIF30_MPEG1_L3="AVC_TS_BL_CIF30_MPEG1_L3";
	public static final String AVC_TS_BL_CIF30_MPEG1_L3_ISO="AVC_TS_BL_CIF30_MPEG1_L3_ISO";
	public static final String AVC_TS_BL_CIF30_MPEG1_L3_T="AVC_TS_BL_CIF30_MPEG1_L3_T";
	public static final String AVC_TS_MP_HD_AAC_ISO="AVC_TS_MP_HD_AAC_ISO";
	public static final String AVC_TS_MP_HD_AAC_LTP_ISO="AVC_TS_MP_HD_AAC_LTP_ISO";
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT5_ISO="AVC_TS_MP_HD_AAC_LTP_MULT5_ISO";
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT5_T="AVC_TS_MP_HD_AAC_LTP_MULT5_T";
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT7_ISO="AVC_TS_MP_HD_AAC_LTP_MULT7_ISO";
	public static final String AVC_TS_MP_HD_AAC_LTP_MULT7_T="AVC_TS_MP_HD_AAC_LTP_MULT7_T";
	public static final String AVC_TS_MP_HD_AAC_LTP_T="AVC_TS_MP_HD_AAC_LTP_T";
	public static final String AVC_TS_MP_HD_AAC_MULT5_ISO="AVC_TS_MP_HD_AAC_MULT5_ISO";
	public static final String AVC_TS_MP_HD_AAC_MULT5_T="AVC_TS_MP_HD_AAC_MULT5_T";
	public static final String AVC_TS_MP_HD_AAC_T="AVC_TS_MP_HD_AAC_T";
	public static final String AVC_TS_MP_HD_AC3_ISO="AVC_TS_MP_HD_AC3_ISO";
	public static final String AVC_TS_MP_HD_AC3_T="AVC_TS_MP_HD_AC3_T";
	public static final String AVC_TS_MP_HD_HEAAC_L2_ISO="AVC_TS_MP_HD_HEAAC_L2_ISO";
	public static final String AVC_TS_MP_HD_HEAAC_L2_T="AVC_TS_MP_HD_HEAAC_L2_T";
	public static final String AVC_TS_MP_HD_MPEG1_L3_ISO="AVC_TS_MP_HD_MPEG1_L3_ISO";
	public static final String AVC_TS_MP_HD_MPEG1_L3_T="AVC_TS_MP_HD_MPEG1_L3_T";
	public static final String AVC_TS_MP_SD_AAC_LTP_ISO="AVC_TS_MP_SD_AAC_LTP_ISO";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT5_ISO="AVC_TS_MP_SD_AAC_LTP_MULT5_ISO";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT5_T="AVC_TS_MP_SD_AAC_LTP_MULT5_T";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT7_ISO="AVC_TS_MP_SD_AAC_LTP_MULT7_ISO";
	public static final String AVC_TS_MP_SD_AAC_LTP_MULT7_T="AVC_TS_MP_SD_AAC_LTP_MULT7_T";
	public static final String AVC_TS_MP_SD_AAC_LTP_T="AVC_TS_MP_SD_AAC_LTP_T";
	public static final String AVC_TS_MP_SD_AAC_MULT5_ISO="AVC_TS_MP_SD_AAC_MULT5_ISO";
	public static final String AVC_TS_MP_SD_AAC_MULT5_T="AVC_TS_MP_SD_AAC_MULT5_T";
	public static final String AVC_TS_MP_SD_AC3_ISO="AVC_TS_MP_SD_AC3_ISO";
	public static final String AVC_TS_MP_SD_AC3_T="AVC_TS_MP_SD_AC3_T";
	public static final String AVC_TS_MP_SD_BSAC_ISO="AVC_TS_MP_SD_BSAC_ISO";
	public static final String AVC_TS_MP_SD_BSAC_T="AVC_TS_MP_SD_BSAC_T";
	public static final String AVC_TS_MP_SD_HEAAC_L2_ISO="AVC_TS_MP_SD_HEAAC_L2_ISO";
	public static final String AVC_TS_MP_SD_HEAAC_L2_T="AVC_TS_MP_SD_HEAAC_L2_T";
	public static final String AVC_TS_MP_SD_MPEG1_L3_ISO="AVC_TS_MP_SD_MPEG1_L3_ISO";
	public static final String AVC_TS_MP_SD_MPEG1_L3_T="AVC_TS_MP_SD_MPEG1_L3_T";

	// MPEG4_P2_TS
	public static final String MPEG4_P2_TS_SP_AAC="MPEG4_P2_TS_SP_AAC";
	public static final String MPEG4_P2_TS_SP_AC3="MPEG4_P2_TS_SP_AC3";
	public static final String MPEG4_P2_TS_ASP_AAC="MPEG4_P2_TS_ASP_AAC";
	public static final String MPEG4_P2_TS_SP_MEPG1_L3="MPEG4_P2_TS_SP_MEPG1_L3";
	public static final String MPEG4_P2_TS_ASP_MPEG1_L3="MPEG4_P2_TS_ASP_MPEG1_L3";
	public static final String MPEG4_P2_TS_CO_MPEG2_L2="MPEG4_P2_TS_CO_MPEG2_L2";
	public static final String MPEG4_P2_TS_SP_MPEG2_L2="MPEG4_P2_TS_SP_MPEG2_L2";
	public static final String MPEG4_P2_TS_ASP_AC3="MPEG4_P2_TS_ASP_AC3";
	public static final String MPEG4_P2_TS_CO_AC3="MPEG4_P2_TS_CO_AC3";
	public static final String MPEG4_P2_TS_SP_AAC_T="MPEG4_P2_TS_SP_AAC_T";
	public static final String MPEG4_P2_TS_SP_AC3_T="MPEG4_P2_TS_SP_AC3_T";
	public static final String MPEG4_P2_TS_SP_MPEG2_L2_T="MPEG4_P2_TS_SP_MPEG2_L2_T";
	public static final String MPEG4_P2_TS_SP_MPEG1_L3_T="MPEG4_P2_TS_SP_MPEG1_L3_T";
	public static final String MPEG4_P2_TS_ASP_AAC_T="MPEG4_P2_TS_ASP_AAC_T";
	public static final String MPEG4_P2_TS_ASP_MPEG1_L3_T="MPEG4_P2_TS_ASP_MPEG1_L3_T";
	public static final String MPEG4_P2_TS_ASP_AC3_T="MPEG4_P2_TS_ASP_AC3_T";
	public static final String MPEG4_P2_TS_CO_MPEG2_L2_T="MPEG4_P2_TS_CO_MPEG2_L2_T";
	public static final String MPEG4_P2_TS_CO_AC3_T="MPEG4_P2_TS_CO_AC3_T";
	public static final String MPEG4_P2_TS_ASP_AAC_ISO="MPEG4_P2_TS_ASP_AAC_ISO";
	public static final String MPEG4_P2_TS_ASP_AC3_ISO="MPEG4_P2_TS_ASP_AC3_ISO";
	public static final String MPEG4_P2_TS_ASP_MPEG1_L3_ISO="MPEG4_P2_TS_ASP_MPEG1_L3_ISO";
	public static final String MPEG4_P2_TS_CO_AC3_ISO="MPEG4_P2_TS_CO_AC3_ISO";
	public static final String MPEG4_P2_TS_CO_MPEG2_L2_ISO="MPEG4_P2_TS_CO_MPEG2_L2_ISO";
	public static final String MPEG4_P2_TS_SP_AAC_ISO="MPEG4_P2_TS_SP_AAC_ISO";
	public static final String MPEG4_P2_TS_SP_AC3_ISO="MPEG4_P2_TS_SP_AC3_ISO";
	public static final String MPEG4_P2_TS_SP_MPEG1_L3_ISO="MPEG4_P2_TS_SP_MPEG1_L3_ISO";
	public static final String MPEG4_P2_TS_SP_MPEG2_L2_ISO="MPEG4_P2_TS_SP_MPEG2_L2_ISO";

	// MPEG_PS ( 4 )
	public static final String MPEG_PS_NTSC="MPEG_PS_NTSC";
	public static final String MPEG_PS_PAL="MPEG_PS_PAL";
	public static final String MPEG_PS_NTSC_X_AC3="MPEG_PS_NTSC_X_AC3";
	public static final String MPEG_PS_PAL_XAC3="MPEG_PS_PAL_XAC3";

	// MPEG_TS
	public static final String MPEG_TS_MP_LL_AAC_T="MPEG_TS_MP_LL_AAC_T";
	public static final String MPEG_TS_MP_LL_AAC_ISO="MPEG_TS_MP_LL_AAC_ISO";
	public static final String MPEG_TS_MP_LL_AAC="MPEG_TS_MP_LL_AAC";
	public static final String MPEG_TS_SD_NA="MPEG_TS_SD_NA";
	public static final String MPEG_TS_SD_NA_T="MPEG_TS_SD_NA_T";
	public static final String MPEG_TS_HD_NA="MPEG_TS_HD_NA";
	public static final String MPEG_TS_HD_NA_T="MPEG_TS_HD_NA_T";
	public static final String MPEG_TS_SD_EU="MPEG_TS_SD_EU";
	public static final String MPEG_TS_SD_EU_T="MPEG_TS_SD_EU_T";
	public static final String MPEG_TS_SD_KO="MPEG_TS_SD_KO";
	public static final String MPEG_TS_SD_KO_T="MPEG_TS_SD_KO_T";
	public static final String MPEG_TS_HD_KO="MPEG_TS_HD_KO";
	public static final String MPEG_TS_HD_KO_T="MPEG_TS_HD_KO_T";
	public static final String MPEG_TS_SD_NA_XAC3_T="MPEG_TS_SD_NA_XAC3_T";
	public static final String MPEG_TS_SD_NA_XAC3="MPEG_TS_SD_NA_XAC3";
	public static final String MPEG_TS_HD_NA_XAC3="MPEG_TS_HD_NA_XAC3";
	public static final String MPEG_TS_HD_NA_XAC3_T="MPEG_TS_HD_NA_XAC3_T";
	public static final String MPEG_TS_HD_KO_XAC3="MPEG_TS_HD_KO_XAC3";
	public static final String MPEG_TS_HD_KO_XAC3_T="MPEG_TS_HD_KO_XAC3_T";
	public static final String MPEG_TS_SD_KO_X_AC3="MPEG_TS_SD_KO_X_AC3";
	public static final String MPEG_TS_SD_KO_XAC3_T="MPEG_TS_SD_KO_XAC3_T";
	public static final String MPEG_TS_SD_NA_XAC3_ISO="MPEG_TS_SD_NA_XAC3_ISO";
	public static final String MPEG_TS_HD_NA_XAC3_ISO="MPEG_TS_HD_NA_XAC3_ISO";
	public static final String MPEG_TS_HD_KO_XAC3_ISO="MPEG_TS_HD_KO_XAC3_ISO";
	public static final String MPEG_TS_SD_EU_ISO="MPEG_TS_SD_EU_ISO";
	public static final String MPEG_TS_SD_KO_X_AC3_ISO="MPEG_TS_SD_KO_X_AC3_ISO";
	public static final String MPEG_TS_SD_KO_ISO="MPEG_TS_SD_KO_ISO";
	public static final String MPEG_TS_HD_KO_ISO="MPEG_TS_HD_KO_ISO";
	public static final String MPEG_TS_SD_NA_ISO="MPEG_TS_SD_NA_ISO";
	public static final String MPEG_TS_HD_NA_ISO="MPEG_TS_HD_NA_ISO";

	// MPEG_ES ( 4 )
	public static final String MPEG_ES_PAL="MPEG_ES_PAL";
	public static final String MPEG_ES_NTSC="MPEG_ES_NTSC";
	public static final String MPEG_ES_NTSC_XAC3="MPEG_ES_NTSC_XAC3";
	public static final String MPEG_ES_PAL_XAC3="MPEG_ES_PAL_XAC3";

	// MPEG4_P2_ASF ( 3 )
	public static final String MPEG4_P2_ASF_SP_G726="MPEG4_P2_ASF_SP_G726";
	public static final String MPEG4_P2_ASF_ASP_L4_SO_G726="MPEG4_P2_ASF_ASP_L4_SO_G726";
	public static final String MPEG4_P2_ASF_ASP_L5_SO_G726="MPEG4_P2_ASF_ASP_L5_SO_G726";

	// MPEG4_H263 ( 1 )
	public static final String MPEG4_H263_3GPP_P3_L10_AMR="MPEG4_H263_3GPP_P3_L10_AMR";

	// MPEG4_P2_3GPP ( 2 )
	public static final String MPEG4_P2_3GPP_SP_L0B_AAC="MPEG4_P2_3GPP_SP_L0B_AAC";
	public static final String MPEG4_P2_3GPP_SP_L0B_AMR="MPEG4_P2_3GPP_SP_L0B_AMR";


	// MPEG4_H263 ( 1 )
	public static final String MPEG4_H263_3GPP_P0_L10_AMR_WBplus="MPEG4_H263_3GPP_P0_L10_AMR_WBplus";

	// Raw AUDIO ( 2 )
	public static final String LPCM="LPCM";
	public static final String AC3="AC3";

	// ATRAC3plus ( 1 )
	public static final String ATRAC3plus="ATRAC3plus";

	// AMR ( 2 )
	public static final String AMR_WBplus="AMR_WBplus";
	public static final String AMR_3GPP="AMR_3GPP";

	// AAC
	public static final String AAC_ADTS="AAC_ADTS";
	public static final String HEAAC_L2_ADTS="HEAAC_L2_ADTS";
	public static final String HEAAC_L3_ADTS="HEAAC_L3_ADTS";
	public static final String AAC_ISO="AAC_ISO";
	public static final String HEAAC_L2_ISO="HEAAC_L2_ISO";
	public static final String HEAAC_L3_ISO="HEAAC_L3_ISO";
	public static final String AAC_ISO_320="AAC_ISO_320";
	public static final String HEAAC_L2_ISO_320="HEAAC_L2_ISO_320";
	public static final String HEAAC_MULT5_ADTS="HEAAC_MULT5_ADTS";
	public static final String HEAAC_MULT5_ISO="HEAAC_MULT5_ISO";
	public static final String AAC_ADTS_320="AAC_ADTS_320";
	public static final String HEAAC_L2_ADTS_320="HEAAC_L2_ADTS_320";
	public static final String AAC_LTP_ISO="AAC_LTP_ISO";
	public static final String AAC_LTP_MULT7_ISO="AAC_LTP_MULT7_ISO";
	public static final String AAC_LTP_MULT5_ISO="AAC_LTP_MULT5_ISO";
	public static final String AAC_MULT5_ISO="AAC_MULT5_ISO";
	public static final String AAC_MULT5_ADTS="AAC_MULT5_ADTS";

	// MP3 ( 2 )
	public static final String MP3="MP3";
	public static final String MP3X="MP3X";

	// BSAC ( 2 )
	public static final String BSAC_ISO="BSAC_ISO";
	public static final String BSAC_MULT5_ISO="BSAC_MULT5_ISO";

	/**
	 * Values for the type argument of buildProtocol and attachAdditionalFlags:
	 * PROTOCOL_TYPE_ORIGIN gives DLNA.ORG_CI=0 and any other value gives CI=1, while
	 * PROTOCOL_TYPE_MICRO also selects the thumbnail profiles JPEG_TN/PNG_TN for images of 160x160
	 * or smaller.
	 */
	public static int PROTOCOL_TYPE_ORIGIN=0;
	public static int PROTOCOL_TYPE_SMALL=1;
	public static int PROTOCOL_TYPE_MICRO=2;

	/**
	 * Keyed by the exact MIME string, so the HashMap lookup is case-sensitive. It is filled only
	 * in the constructor and read by getPostfixByMimetype and build4thField. Several MIME types
	 * share one enum value: audio/3gpp and video/3gpp both map to GPP3, and audio/mpeg maps to MP3
	 * while video/mpeg maps to MPEG.
	 */
	HashMap<String,POSTFIX_TYPE> postfixDictionary;
	/**
	 * Protocol-info strings without the DLNA.ORG_OP/CI flags, in the order getCurrentProtocolInfo
	 * publishes them; buildProtocol adds to it at runtime, and the copy-on-write list lets readers
	 * iterate a snapshot while another thread adds.
	 */
	CopyOnWriteArrayList<String> protocols;

	/**
	 * Intermediate key between a MIME type and both its file extension and the profile choice in
	 * build4thField.
	 */
	enum POSTFIX_TYPE{
		JPEG,
		PNG,
		RAW,
		GPP3,
		GP3,
		MP4,
		LPCM,
		MPEG,
		ADTS,
		WMA,
		ASF,
		WMV,
		MP3,
		AVI
	}

	/**
	 * Created eagerly when the class loads, so getParser never returns null and every caller
	 * shares one dictionary and one protocol list.
	 */
	static DLNAProfileParser parser = new DLNAProfileParser();

	/**
	 * The field is already set at class load, so the lock only guards this single read.
	 */
	public static synchronized DLNAProfileParser getParser(){
		return parser;
	}

	/**
	 * Private, so the static instance is the only one the class makes.
	 */
	private DLNAProfileParser(){
		postfixDictionary = new HashMap<String, POSTFIX_TYPE>();
		postfixDictionary.put(MIME_IMAGE_JPEG, POSTFIX_TYPE.JPEG);
		postfixDictionary.put(MIME_IMAGE_PNG, POSTFIX_TYPE.PNG);
		postfixDictionary.put(MIME_AUDIO_RAW, POSTFIX_TYPE.RAW);
		postfixDictionary.put(MIME_AUDIO_ADTS, POSTFIX_TYPE.ADTS);
		postfixDictionary.put(MIME_VIDEO_ASF, POSTFIX_TYPE.ASF);
		postfixDictionary.put(MIME_AUDIO_3GPP, POSTFIX_TYPE.GPP3);
		postfixDictionary.put(MIME_VIDEO_3GPP, POSTFIX_TYPE.GPP3);
		postfixDictionary.put(MIME_AUDIO_L16,POSTFIX_TYPE.LPCM);
		postfixDictionary.put(MIME_AUDIO_MP4, POSTFIX_TYPE.MP4);
		postfixDictionary.put(MIME_VIDEO_MP4, POSTFIX_TYPE.MP4);
		postfixDictionary.put(MIME_AUDIO_MPEG, POSTFIX_TYPE.MP3);
		postfixDictionary.put(MIME_VIDEO_MPEG, POSTFIX_TYPE.MPEG);
		postfixDictionary.put(MIME_VIDEO_TTS,POSTFIX_TYPE.MPEG);
		postfixDictionary.put(MIME_AUDIO_WMA, POSTFIX_TYPE.WMA);
		postfixDictionary.put(MIME_VIDEO_WMV, POSTFIX_TYPE.WMV);
		postfixDictionary.put(MIME_VIDEO_AVI, POSTFIX_TYPE.AVI);
		
		// The seed list puts profiled entries first and wildcard entries after them; buildProtocol
		// keeps that arrangement by inserting profiled entries at index 0 and appending wildcard
		// ones.
		protocols = new CopyOnWriteArrayList<String>();
		protocols.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
		protocols.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED");
		protocols.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG");
		protocols.add("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3");
		protocols.add("http-get:*:audio/3gpp:DLNA.ORG_PN=AAC_ISO_320");
		protocols.add("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO_320");
		protocols.add("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520");
		protocols.add("http-get:*:video/mp4:*");
		protocols.add("http-get:*:video/3gpp:*");
		protocols.add("http-get:*:video/avi:*");
		protocols.add("http-get:*:audio/mp4:*");
		protocols.add("http-get:*:audio/mpeg:*");
		protocols.add("http-get:*:image/jpeg:*");
		protocols.add("http-get:*:image/png:*");
	}

	/**
	 * Every enum constant has a case, so the empty initial value is returned only for a constant
	 * that has no case; a null type throws NullPointerException at the switch.
	 */
	String getPostfixByPostfixEnum(POSTFIX_TYPE type) {
		String postfix = "";
		switch(type) {
		case JPEG:
			postfix = POSTFIX_JPEG;
			break;
		case PNG:
			postfix = POSTFIX_PNG;
			break;
		case RAW:
			postfix = POSTFIX_RAW;
			break;
		case GPP3:
			postfix = POSTFIX_3GPP;
			break;
		case GP3:
			postfix = POSTFIX_3GP;
			break;
		case MP4:
			postfix = POSTFIX_MP4;
			break;
		case LPCM:
			postfix = POSTFIX_LPCM;
			break;
		case MPEG:
			postfix = POSTFIX_MPEG;
			break;
		case ADTS:
			postfix = POSTFIX_ADTS;
			break;
		case WMA:
			postfix = POSTFIX_WMA;
			break;
		case ASF:
			postfix = POSTFIX_ASF;
			break;
		case WMV:
			postfix = POSTFIX_WMV;
			break;
		case MP3:
			postfix = POSTFIX_MP3;
			break;
		case AVI:
			postfix = POSTFIX_AVI;
			break;
		}
		return postfix;
	}


	/**
	 * Returns "" for null or empty input, ".tmp" for a MIME type that is absent from
	 * postfixDictionary (for example audio/x-sony-oma, which has a constant but no entry), and
	 * otherwise the dotted extension, as in audio/mpeg -> MP3 -> ".mp3". The lookup is exact, so
	 * "Image/JPEG" or "audio/L16;rate=44100" also gives ".tmp".
	 */
	public String getPostfixByMimetype(String mime) {
		String postfix = "";
		POSTFIX_TYPE type;
		if(mime == null || mime.equals("")) {
			return "";
		}
		type = postfixDictionary.get(mime);
		if(type == null) {
			postfix = ".tmp";
		} else {
			type = postfixDictionary.get(mime);
			postfix = getPostfixByPostfixEnum(type);
		}

		return postfix;
	}


	/**
	 * Classifies by a case-sensitive prefix of the top-level type, so "audio/x-ms-wma" becomes
	 * musicTrack and null or "text/plain" falls back to object.item; build4thField compares
	 * against these exact return strings to choose its branch.
	 */
	public String getUPnPClassByMimetype(String mime) {
		String upnpClass = "object.item";
		if(mime == null) {
			return upnpClass;
		}
		if(mime.startsWith("audio")) {
			return "object.item.audioItem.musicTrack";
		}
		if(mime.startsWith("video")) {
			return "object.item.videoItem.movie";
		}
		if(mime.startsWith("image")) {
			return "object.item.imageItem.photo";
		}
		return upnpClass;
	}

	/**
	 * StringTokenizer treats a run of colons as one separator and skips empty fields, so
	 * "http-get::video/mp4:*" has no fourth token and gives "". The method returns "" whenever
	 * there are fewer than four fields, returns only the fourth token (dropping any text after a
	 * further colon), and throws NullPointerException for a null protocol.
	 */
	public String get4thField(String protocol){

		StringTokenizer st = new StringTokenizer(protocol,":");

		String result = "";

		// get 1st field
		if(st.hasMoreTokens()){
			st.nextToken();
		}

		// get 2nd field
		if(st.hasMoreTokens()){
			st.nextToken();
		}

		// get 3rd field
		if(st.hasMoreTokens()){
			st.nextToken();
		}

		// get 4th field
		if(st.hasMoreTokens()){
			result = st.nextToken();
		}
		return result;
	}

	/**
	 * Unlike get4thField, this method does not check hasMoreTokens, so a string with fewer than
	 * three colon-separated fields throws NoSuchElementException, which both
	 * convertToValidateProtocol methods pass on to their callers.
	 */
	public String getMimeType(String protocol){
		StringTokenizer st = new StringTokenizer(protocol,":");

		// get 1st field
		st.nextToken();
		// get 2nd field
		st.nextToken();
		// get 3rd field
		return st.nextToken();
	}

	/**
	 * The first two fields never vary: every protocol built here uses HTTP GET as transport and
	 * the wildcard as network.
	 */
	private String build1stField(){
		return "http-get";
	}

	private String bulid2ndField(){
		return "*";
	}

	private String build3rdField(String mimetype){
		return mimetype;
	}

	/**
	 * Returns the DLNA profile name for the fourth field, or "" when none applies, in which case
	 * buildProtocol writes "*". The branch comes from getUPnPClassByMimetype and the case from
	 * postfixDictionary, so a class and enum pair with no case, such as video/x-ms-asf (ASF under
	 * movie), gives "". Width, height and type matter only for JPEG and PNG.
	 */
	private String build4thField(String mimetype, int width, int height, int type){
		POSTFIX_TYPE postfix;
		String additional_param = "";
		String upnp_class = getUPnPClassByMimetype(mimetype);

		postfix = postfixDictionary.get(mimetype);
		// Unknown MIME types return here, before the switches, which also keeps a null enum out of
		// the switch on postfix.
		if(postfix == null){
			return additional_param;
		}

		if(upnp_class.equals("object.item.videoItem.movie")){
			switch(postfix){
			case WMV:
				additional_param = WMVMED_FULL;
				break;
			case GPP3:
				additional_param = AVC_3GPP_BL_QCIF15_AMR;
				break;
			case MP4:
				additional_param = AVC_MP4_BL_CIF15_AAC_520;
				break;
			// Both video/mpeg and video/vnd.dlna.mpeg-tts map to MPEG, so they get the same
			// profile.
			case MPEG:
				additional_param = MPEG4_P2_TS_SP_AAC;
				break;
			default:
				break;
			}
		}else
			if(upnp_class.equals("object.item.audioItem.musicTrack")){
			// audio/3gpp maps to GPP3 and gets AAC_ISO_320, but audio/mp4 maps to MP4, which has
			// no case here, so it falls to default and gets a wildcard entry.
			switch(postfix){
			case WMA:
				additional_param = WMABASE;
				break;
			case GPP3:
				additional_param = AAC_ISO_320;
				break;
			case MP3:
				additional_param = MP3;
				break;
			case LPCM:
				additional_param = LPCM;
				break;
			case ADTS:
				additional_param = AAC_ADTS_320;
				break;
			default:
				break;
			}
		}else
			if(upnp_class.equals("object.item.imageItem.photo")){
			switch(postfix){
			case JPEG:
				// A zero dimension leaves no size tier to choose, so the image gets a wildcard
				// entry rather than a profile.
				if(width==0 || height==0){
					return "";
				}
				// Tiers are tested from smallest to largest, and each needs both dimensions in
				// bounds. For 800x600, the 640x480 tier fails on width and 1024x768 passes, giving
				// JPEG_MED. For 600x700, 640x480 fails on height and the result is also JPEG_MED.
				if(160 >= width && 160 >= height){
					if(type == PROTOCOL_TYPE_MICRO){
						return JPEG_TN;
					}
					return JPEG_SM;
				}else
					if(640 >= width && 480 >= height){
					return JPEG_SM;
				}else
					if(1024 >= width && 768 >= height){
					return JPEG_MED;
				}else
					if(4096 >= width && 4096 >= height){
					return JPEG_LRG;
				}
				// Reached only when a dimension exceeds 4096, as with 5000x3000; additional_param
				// is still "", so the image gets a wildcard entry.
				break;
			case PNG:
				if(width==0 || height==0){
					return "";
				}
				// Any non-zero size gets PNG_LRG, except the micro type at 160x160 or below, which
				// gets PNG_TN.
				if(0<width&&160 >= width&&0<height&&160>=height){
					if(type == PROTOCOL_TYPE_MICRO){
						return PNG_TN;
					}
					return PNG_LRG;
				}
				return PNG_LRG;
			default:
				break;
			}
		}

		return additional_param;
	}

	/**
	 * Builds "http-get:*:<mime>:<fourth>", stores the unflagged string in protocols if it is not
	 * already there, and returns the flagged form. For example, image/jpeg at 800x600 with
	 * PROTOCOL_TYPE_ORIGIN gets the fourth field DLNA.ORG_PN=JPEG_MED. It stores
	 * "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED" at the front and returns that string plus
	 * ";DLNA.ORG_OP=01;DLNA.ORG_CI=0". Synchronized, so concurrent calls store an entry once.
	 */
	public synchronized String buildProtocol(String mimetype, int width, int height, int type){

		StringBuilder protocol = new StringBuilder("");

		protocol.append(build1stField());
		protocol.append(":");
		protocol.append(bulid2ndField());
		protocol.append(":");
		protocol.append(build3rdField(mimetype));
		protocol.append(":");

		String validProtocol = "";
		// build4thField is called twice with the same arguments; it only reads the dictionary and
		// its inputs, so both calls give the same result.
		if(build4thField(mimetype, width, height, type).equals("")){
			protocol.append("*");
			validProtocol = protocol.toString();
			// Wildcard entries are appended, so they stay behind the seeded profiled entries.
			if(!protocols.contains(validProtocol)){
				protocols.add(validProtocol);
			}
		}else{
			protocol.append("DLNA.ORG_PN=" + build4thField(mimetype, width, height, type));
			validProtocol = protocol.toString();
			// Profiled entries go to index 0, so the most recently built profile is published
			// first by getCurrentProtocolInfo and checked first by isSupportedProtocol.
			if(!protocols.contains(validProtocol)){
				protocols.add(0, validProtocol);
			}
		}

		// Only the returned string carries flags, and the stored entry does not; this is what lets
		// isSupportedProtocol prefix-match flagged strings against the stored entries.
		return attachAdditionalFlags(validProtocol, type);
	}

	/**
	 * Rebuilds a received protocol string in this class's form. Transport and network become
	 * http-get and *, the MIME type is kept, and the fourth field is cut at its first ';' so that
	 * incoming flags are replaced by DLNA.ORG_OP=01 and DLNA.ORG_CI=0. For example,
	 * "rtsp:net:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=11" becomes
	 * "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0".
	 */
	public String convertToValidateProtocol(String protocol){

		StringBuilder validateProtocol = new StringBuilder("");

		validateProtocol.append(build1stField());
		validateProtocol.append(":");
		validateProtocol.append(bulid2ndField());
		validateProtocol.append(":");
		validateProtocol.append(getMimeType(protocol));
		validateProtocol.append(":");

		String feature = get4thField(protocol);
		int pos = feature.indexOf(";");
		// The test is pos>0 rather than pos>=0, so a fourth field that begins with ';' is kept
		// whole, as is one with no ';' at all (pos -1).
		if(pos>0)
			feature = feature.substring(0,pos);
		validateProtocol.append(feature);

		// A "*" fourth field takes the wildcard path, so "...:video/avi:*" becomes
		// "...:video/avi:DLNA.ORG_OP=01". A missing fourth field leaves "...:video/avi:", and
		// because "" is not "*", the CI flags are appended right after that trailing colon.
		return attachAdditionalFlags(validateProtocol.toString(), PROTOCOL_TYPE_ORIGIN);
	}

	/**
	 * Discards whatever fourth field the input had and adds no flags, which gives a string shaped
	 * like the wildcard entries stored in protocols.
	 */
	public String convertToValidateProtocolWithout4thField(String protocol){
		return build1stField() + ":" + bulid2ndField() + ":" + getMimeType(protocol) + ":*";
	}

	public String getCurrentProtocolInfo(){

		StringBuilder protocolInfo = new StringBuilder("");
		// Iterates a snapshot of the list, so entries that buildProtocol adds in the meantime may
		// be absent from this result. The constructor seeds the list and no method here removes
		// entries, so a trailing comma is always there for deleteCharAt to remove; on an empty
		// builder that call would throw.
		for(String protocol : protocols){
			protocolInfo.append(protocol);
			protocolInfo.append(",");
		}

		// Remove last separator
		protocolInfo.deleteCharAt(protocolInfo.length()-1);

		return protocolInfo.toString();
	}

	/**
	 * Matches when the given string is a stored entry or begins with one followed by ';', so
	 * flagged strings match their stored unflagged form:
	 * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" matches
	 * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3", while a longer profile name such as JPEG_SM_ICO
	 * does not match JPEG_SM. A wildcard entry such as "http-get:*:video/mp4:*"
	 * matches only input with a literal '*' in that place, because the comparison is plain text.
	 * A null protocol throws NullPointerException once the list has an entry.
	 */
	public boolean isSupportedProtocol(String protocol){
		for(String prot : protocols){
			if(protocol.equals(prot) || protocol.startsWith(prot + ";")){
				return true;
			}
		}

		return false;
	}

	/**
	 * The fourth field decides the path. Anything other than "*", including "" when the string has
	 * fewer than four fields, gets ";DLNA.ORG_OP=01;DLNA.ORG_CI=0" for PROTOCOL_TYPE_ORIGIN and
	 * CI=1 for any other type.
	 */
	public String attachAdditionalFlags(String protocol, int type){
		String[] flags = new String[4];

		String feature = get4thField(protocol);

		if(!feature.equals("*")){
			// flags[0] -> DLNA.ORG_OP
			flags[0] = "01";

			// DLNA.ORG_CI is 0 (not converted) for the original type, 1 otherwise
			if(type == PROTOCOL_TYPE_ORIGIN){
				// Flags are appended after the existing fourth field with ';' separators, so the
				// profile name stays first and remains a prefix that isSupportedProtocol can
				// match.
				protocol += ";DLNA.ORG_OP=" + flags[0] + ";DLNA.ORG_CI=0";
			}else{
				protocol += ";DLNA.ORG_OP=" + flags[0] + ";DLNA.ORG_CI=1";
			}
		}else{
			// In case of JPEG/PNG, no seek feature.
			if(!protocol.contains("jpeg") && !protocol.contains("png")){
				// The last character is taken to be the '*' fourth field and is replaced by the OP
				// flag, so "http-get:*:audio/mp4:*" becomes "http-get:*:audio/mp4:DLNA.ORG_OP=01".
				// The jpeg/png test above looks at the whole string and is case-sensitive, so
				// image/jpeg and image/png wildcard strings keep their "*".
				protocol = protocol.substring(0, protocol.length()-1);
				protocol = protocol + "DLNA.ORG_OP=01";
			}
		}

		return protocol;
	}

}
