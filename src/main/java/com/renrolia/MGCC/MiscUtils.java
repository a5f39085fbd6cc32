package com.renrolia.MGCC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Partidas guardadas (RMS), idiomas y mensajes de depuracion.
 *
 * RMS: cada RecordStore guarda un solo registro (el 1) escrito con DataOutputStream, que empieza
 * por RMS_VERSION; un registro de otra version no se carga. Los arrays van precedidos de su
 * longitud, y al cargar se leen como mucho los elementos que caben.
 * MGCCSYS: idioma (fichero .lng, "" = ninguno), vibracion, sonido, volumen.
 * MGCCPLY: el jugador (ver SavePlayer).
 * MGCCACH: ModeMenu.ms_bAchievements.
 *
 * Ficheros .lng: texto UTF-8, un texto por linea ('\n' acaba la linea y se quita un '\r' final;
 * un BOM inicial se ignora). La linea i de la seccion s es el texto i; la seccion s empieza tras
 * las Main.TEXT_SECTIONSTRINGS[0..s-1] lineas de las secciones anteriores. Sin escapes.
 */
public class MiscUtils
{
	static final String RMS_SYSTEM = "MGCCSYS";
	static final String RMS_PLAYER = "MGCCPLY";
	static final String RMS_ACHIEVEMENTS = "MGCCACH";
	static final int RMS_VERSION = 1;
	static final int RMS_SAVE = 0;
	static final int RMS_LOAD = 1;

	/**
	 * Carga (_iMode 1) o guarda (_iMode 0) el RecordStore _zStore. Los errores se ignoran: una
	 * carga fallida deja los valores como estaban.
	 */
	public static void RmsLoadSaveData(String _zStore, int _iMode)
	{
		RecordStore vStore = null;
		try
		{
			vStore = RecordStore.openRecordStore(_zStore, true);
			if (_iMode == RMS_LOAD)
			{
				if (vStore.getNumRecords() == 0)
					return;
				DataInputStream vIn = new DataInputStream(new ByteArrayInputStream(vStore.getRecord(1)));
				if (vIn.readInt() != RMS_VERSION)
					return;
				if (_zStore.equals(RMS_SYSTEM))
					LoadSystem(vIn);
				else if (_zStore.equals(RMS_PLAYER))
					LoadPlayer(vIn);
				else if (_zStore.equals(RMS_ACHIEVEMENTS))
					ReadBooleans(vIn, ModeMenu.ms_bAchievements);
			}
			else
			{
				ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
				DataOutputStream vOut = new DataOutputStream(vBytes);
				vOut.writeInt(RMS_VERSION);
				if (_zStore.equals(RMS_SYSTEM))
					SaveSystem(vOut);
				else if (_zStore.equals(RMS_PLAYER))
					SavePlayer(vOut);
				else if (_zStore.equals(RMS_ACHIEVEMENTS))
					WriteBooleans(vOut, ModeMenu.ms_bAchievements);
				else
					return;
				vOut.flush();
				byte[] bData = vBytes.toByteArray();
				if (vStore.getNumRecords() == 0)
					vStore.addRecord(bData, 0, bData.length);
				else
					vStore.setRecord(1, bData, 0, bData.length);
			}
		}
		catch (Exception _XE)
		{
			DebugMsg("RmsLoadSaveData " + _zStore + " " + _iMode + ": " + _XE.toString());
		}
		finally
		{
			try
			{
				if (vStore != null)
					vStore.closeRecordStore();
			}
			catch (Exception _XE) {}
		}
	}

	private static void SaveSystem(DataOutputStream _vOut) throws IOException
	{
		_vOut.writeUTF(Main.ms_iLanguage >= 0 && Main.ms_iLanguage < Main.ms_zLanguageTextFile.length ? Main.ms_zLanguageTextFile[Main.ms_iLanguage] : "");
		_vOut.writeBoolean(Main.ms_bVibration);
		_vOut.writeBoolean(SndManager.ms_bSound);
		_vOut.writeInt(SndManager.ms_iSoundVolumeIndex);
	}

	private static void LoadSystem(DataInputStream _vIn) throws IOException
	{
		// El idioma se guarda por fichero: su indice depende de la lista de idiomas disponibles
		Main.ms_iLanguage = IndexOf(Main.ms_zLanguageTextFile, _vIn.readUTF());
		Main.ms_bVibration = _vIn.readBoolean();
		SndManager.ms_bSound = _vIn.readBoolean();
		int iVolume = _vIn.readInt();
		if (iVolume >= 0 && iVolume < SndManager.SOUND_VOLUME.length)
			SndManager.ms_iSoundVolumeIndex = iVolume;
	}

	/**
	 * MGCCPLY, en este orden: ModeMenu.ms_sName (UTF); de ModeWorld: ms_iPlayer, ms_iPlayerMoney
	 * (int), ms_lPlayTime (long), ms_iChallengesWon, ms_iChallengesLost, ms_iStunsWorld2,
	 * ms_iStunsWorld3, ms_iTotalHits, ms_iHolesPlayed (int), ms_iHoleResults (ints), ms_iTnmtCup,
	 * ms_iTnmtHole (bytes), ms_iTnmtScores (short mundos, y por mundo short filas y cada fila en
	 * bytes), ms_iShopItem (bytes), ms_iNewCard, ms_iTnmtResume (int), ms_bExplPending (booleans).
	 */
	private static void SavePlayer(DataOutputStream _vOut) throws IOException
	{
		_vOut.writeUTF(ModeMenu.ms_sName == null ? "" : ModeMenu.ms_sName);
		_vOut.writeInt(ModeWorld.ms_iPlayer);
		_vOut.writeInt(ModeWorld.ms_iPlayerMoney);
		_vOut.writeLong(ModeWorld.ms_lPlayTime);
		_vOut.writeInt(ModeWorld.ms_iChallengesWon);
		_vOut.writeInt(ModeWorld.ms_iChallengesLost);
		_vOut.writeInt(ModeWorld.ms_iStunsWorld2);
		_vOut.writeInt(ModeWorld.ms_iStunsWorld3);
		_vOut.writeInt(ModeWorld.ms_iTotalHits);
		_vOut.writeInt(ModeWorld.ms_iHolesPlayed);
		WriteInts(_vOut, ModeWorld.ms_iHoleResults);
		WriteBytes(_vOut, ModeWorld.ms_iTnmtCup);
		WriteBytes(_vOut, ModeWorld.ms_iTnmtHole);
		_vOut.writeShort(ModeWorld.ms_iTnmtScores.length);
		for (int i = 0; i < ModeWorld.ms_iTnmtScores.length; i++)
		{
			_vOut.writeShort(ModeWorld.ms_iTnmtScores[i].length);
			for (int j = 0; j < ModeWorld.ms_iTnmtScores[i].length; j++)
				WriteBytes(_vOut, ModeWorld.ms_iTnmtScores[i][j]);
		}
		WriteBytes(_vOut, ModeWorld.ms_iShopItem);
		_vOut.writeInt(ModeWorld.ms_iNewCard);
		_vOut.writeInt(ModeWorld.ms_iTnmtResume);
		WriteBooleans(_vOut, ModeWorld.ms_bExplPending);
	}

	private static void LoadPlayer(DataInputStream _vIn) throws IOException
	{
		ModeMenu.ms_sName = _vIn.readUTF();
		ModeWorld.ms_iPlayer = _vIn.readInt();
		ModeWorld.ms_iPlayerMoney = _vIn.readInt();
		ModeWorld.ms_lPlayTime = _vIn.readLong();
		ModeWorld.ms_iChallengesWon = (short) _vIn.readInt();
		ModeWorld.ms_iChallengesLost = (short) _vIn.readInt();
		ModeWorld.ms_iStunsWorld2 = _vIn.readInt();
		ModeWorld.ms_iStunsWorld3 = _vIn.readInt();
		ModeWorld.ms_iTotalHits = _vIn.readInt();
		ModeWorld.ms_iHolesPlayed = _vIn.readInt();
		ReadInts(_vIn, ModeWorld.ms_iHoleResults);
		ReadBytes(_vIn, ModeWorld.ms_iTnmtCup);
		ReadBytes(_vIn, ModeWorld.ms_iTnmtHole);
		int iWorlds = _vIn.readShort();
		for (int i = 0; i < iWorlds; i++)
		{
			int iRows = _vIn.readShort();
			for (int j = 0; j < iRows; j++)
			{
				if (i < ModeWorld.ms_iTnmtScores.length && j < ModeWorld.ms_iTnmtScores[i].length)
					ReadBytes(_vIn, ModeWorld.ms_iTnmtScores[i][j]);
				else
					ReadBytes(_vIn, new byte[0]);
			}
		}
		ReadBytes(_vIn, ModeWorld.ms_iShopItem);
		ModeWorld.ms_iNewCard = _vIn.readInt();
		ModeWorld.ms_iTnmtResume = _vIn.readInt();
		ReadBooleans(_vIn, ModeWorld.ms_bExplPending);
	}

	private static void WriteInts(DataOutputStream _vOut, int[] _iData) throws IOException
	{
		_vOut.writeShort(_iData.length);
		for (int i = 0; i < _iData.length; i++)
			_vOut.writeInt(_iData[i]);
	}

	private static void ReadInts(DataInputStream _vIn, int[] _iData) throws IOException
	{
		int iLength = _vIn.readShort();
		for (int i = 0; i < iLength; i++)
		{
			int iValue = _vIn.readInt();
			if (i < _iData.length)
				_iData[i] = iValue;
		}
	}

	private static void WriteBytes(DataOutputStream _vOut, byte[] _bData) throws IOException
	{
		_vOut.writeShort(_bData.length);
		_vOut.write(_bData, 0, _bData.length);
	}

	private static void ReadBytes(DataInputStream _vIn, byte[] _bData) throws IOException
	{
		int iLength = _vIn.readShort();
		for (int i = 0; i < iLength; i++)
		{
			byte bValue = _vIn.readByte();
			if (i < _bData.length)
				_bData[i] = bValue;
		}
	}

	private static void WriteBooleans(DataOutputStream _vOut, boolean[] _bData) throws IOException
	{
		_vOut.writeShort(_bData.length);
		for (int i = 0; i < _bData.length; i++)
			_vOut.writeBoolean(_bData[i]);
	}

	private static void ReadBooleans(DataInputStream _vIn, boolean[] _bData) throws IOException
	{
		int iLength = _vIn.readShort();
		for (int i = 0; i < iLength; i++)
		{
			boolean bValue = _vIn.readBoolean();
			if (i < _bData.length)
				_bData[i] = bValue;
		}
	}

	private static int IndexOf(String[] _zList, String _zValue)
	{
		for (int i = 0; i < _zList.length; i++)
			if (_zList[i].equals(_zValue))
				return i;
		return -1;
	}

	/**
	 * Los idiomas son los de Main: ms_zLanguageTextFile y ms_vTextLanguageMenu (los nombres y luego
	 * los titulos del menu de idioma). No hay nada mas que configurar.
	 */
	public static void LanguageLoadConfiguration()
	{
	}

	/**
	 * Lee la seccion _iSection del .lng _zPath en _zDest[0..]: tantas lineas como quepan. Las que
	 * falten en el fichero quedan vacias (""); si el fichero no existe, _zDest no cambia salvo los
	 * null, que pasan a "".
	 */
	public static void LanguageSectionLoad(String _zPath, int _iSection, String[] _zDest)
	{
		int iSkip = 0;
		for (int i = 0; i < _iSection && i < Main.TEXT_SECTIONSTRINGS.length; i++)
			iSkip += Main.TEXT_SECTIONSTRINGS[i];

		String[] zLines = ReadLines(_zPath, iSkip, _zDest.length);
		for (int i = 0; i < _zDest.length; i++)
		{
			if (zLines != null)
				_zDest[i] = zLines[i] == null ? "" : zLines[i];
			else if (_zDest[i] == null)
				_zDest[i] = "";
		}
	}

	/**
	 * Lineas _iFirst.._iFirst+_iCount-1 del fichero de texto UTF-8 _zPath (null las que no
	 * existan), o null si no se puede leer el fichero.
	 */
	static String[] ReadLines(String _zPath, int _iFirst, int _iCount)
	{
		InputStream vStream = null;
		try
		{
			vStream = Main.class.getResourceAsStream(_zPath);
			if (vStream == null)
				return null;
			ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
			byte[] bBuffer = new byte[1024];
			int iRead;
			while ((iRead = vStream.read(bBuffer)) > 0)
				vBytes.write(bBuffer, 0, iRead);
			String zText = new String(vBytes.toByteArray(), "UTF-8");

			String[] zLines = new String[_iCount];
			int iStart = (zText.length() > 0 && zText.charAt(0) == '\uFEFF') ? 1 : 0;
			int iLine = 0;
			while (iStart <= zText.length() && iLine < _iFirst + _iCount)
			{
				int iEnd = zText.indexOf('\n', iStart);
				if (iEnd == -1)
				{
					// Lo que sigue al ultimo '\n' solo es una linea si no esta vacio
					if (iStart == zText.length())
						break;
					iEnd = zText.length();
				}
				if (iLine >= _iFirst)
				{
					int iLineEnd = (iEnd > iStart && zText.charAt(iEnd - 1) == '\r') ? iEnd - 1 : iEnd;
					zLines[iLine - _iFirst] = zText.substring(iStart, iLineEnd);
				}
				iLine++;
				iStart = iEnd + 1;
			}
			return zLines;
		}
		catch (Exception _XE)
		{
			DebugMsg("ReadLines " + _zPath + ": " + _XE.toString());
			return null;
		}
		finally
		{
			try
			{
				if (vStream != null)
					vStream.close();
			}
			catch (Exception _XE) {}
		}
	}

	// DEBUG ////////////////////////////////////////////////////////////////
	// En la version final no registran nada.

	public static void DebugReadPostmortemData()
	{
	}

	public static void DebugPostmortemMsg(String _zMsg)
	{
	}

	public static void DebugMsg(String _zMsg)
	{
	}
}
