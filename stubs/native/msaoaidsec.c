/*
 * Stand-in for the MSA OAID SDK's native library libmsaoaidsec.so. It holds nothing: the
 * stand-in SDK is plain Java. The one symbol only keeps the library from being empty.
 */
int msaoaidsec_stand_in(void)
{
    return 0;
}
