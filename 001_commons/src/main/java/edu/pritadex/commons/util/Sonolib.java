/*
 * Static helpers on flat arrays in which row r and column c sit at c+r·width: they turn samples
 * into integer log levels and power spectra and derive noise statistics. psdfft cuts a series into
 * tapered blocks, transforms each with colt, and sums the power into bins whose widths double and
 * into one band total per block. pscal maps float power to integer levels per row and records each
 * row's floor level; dyna finds each row's positive range; scal shifts and compresses levels into
 * a new array. nstat3 slides overlapping windows and calls nstat on each, keeping per row the
 * window with the lowest median. No state is shared: every method writes only into arrays the
 * caller passes in.
 */
package edu.pritadex.commons.util;

public class Sonolib {

    /**
     * Used by nstat as the shortest allowed window and by psdfft as the smallest max-min spread,
     * truncated to long, that a block needs before it is transformed.
     */
    private static final int MIN_DYN_RANGE = 7;

//   void pscal(x,smin,smult,n,m,irs,isf,logis,logsc)  Scales the power to log scale
   static final public void pscal(float x[], float smin[], float smult[], int n, int m, int irs[], int isf[], int logis, boolean logsc) {

        int i, j, iv;
        float a, b, d, eps;

        // Scale the power spectrum; values below the threshold a are marked -1
        eps=1.0e-20f;
        // Row i holds n samples from offset (i-1)·n. a is the row's cutoff; when logis is not
        // positive it is 0, so only negative samples get -1. b is subtracted before the log only
        // when logsc is set.
        for (i=1; i<=m; i++) {
            a=0.0f;
            if (logis>0) a=(float)Math.pow(2.0, smin[i-1]+logis*smult[i-1]);
            b=0.0f;
            if (logsc) b=(float)Math.pow(2.0, smin[i-1]);
            for (j=1; j<=n; j++) {
                d=x[j-1 + (i-1)*n];
                if (d<a) {
                    irs[j-1 + (i-1)*n]=-1;
                    } else {
                        d=d-b;
                        if (d<eps) d=eps;
                        // Level is 1.44·ln(d) rounded half up and floored at 1: d=100 gives
                        // 1.44·4.605+0.5=7.13, so 7. eps keeps the log finite when d-b is zero or
                        // negative.
                        iv=(int)(1.44f*Math.log(d)+0.5f);
                        if (iv<1) iv=1;
                        irs[j-1 + (i-1)*n]=iv; }}
            // isf[i-1] gets the level of the cutoff a itself, computed with the same offset, eps
            // and floor as the sample levels.
            d=a-b;
            if (d<eps) d=eps;
            iv=(int)(1.44f*Math.log(d)+0.5f);
            if (iv<1) iv=1;
            isf[i-1]=iv;
        }
    }


//   void scal(v,nx,ny,ils,idyn,ids,vout,istart,iend,nmin) # Rescales integer array
   static final public void scal(int v[], int nx, int ny, int ils[], int idyn, int ids, int vout[], int istart, int iend, int nmin[]) {

        int i, j, lend, lstart, mn, mx, iv, ss;

        // Check data
        if ( idyn < 0 || idyn > 2) return;
        if ( ids < 0 || ids > 3 ) return;
        lstart = istart;
        lend = iend;
        // The start is clamped into [0,nx), but the length test uses the raw istart. Output
        // columns always begin at 0 in vout with row stride nx.
        if ( istart < 0 )    lstart = 0;
        if ( istart >= nx )  lstart = nx-1;
        if ( istart+iend > nx )  lend = nx-lstart;

        // `idyn' - compression: =0 none, =1 halve, =2 divide by three
        // `ids'  - offset subtracted before compression
        // =0 : per-row values from ils
        // =1 : smallest positive value of the block
        // =2 : fixed range below the largest value of the block
        // =3 : no offset

        if ( ids == 0 ) {
            // ss is one below the row offset, so a sample equal to ils[i] maps to 1, and nmin
            // records that value. iv=10 with ils[i]=4 gives 7, then (7+1)/2=4 for idyn 1 or
            // (7+2)/3=3 for idyn 2; both divisions round up.
            for ( i=0; i<ny; i++) {
                ss = ils[i] - 1;
                nmin[i] = ils[i];
                for ( j=0; j<lend; j++) {
                    iv = v[j+lstart + i*nx];
                    // Non-positive samples become 0 in every mode, so 0 stays apart from the
                    // smallest kept level, 1.
                    if (iv < 1) { vout[j+i*nx]=0;
                        } else {
                                mn = iv - ss;
                                if (idyn==1) mn=(mn+1)/2;
                                else if (idyn==2) mn=(mn+2)/3;
                                if (mn<1) mn=1;
                                vout[j + i*nx] = mn;
                            }
                    }
                }
            }
            else if (ids==1) {
                // 30000 is the starting minimum. A block with no positive sample keeps it, writes
                // only zeros and sets every nmin to 30000.
                mn=30000;
                for (i=0; i<ny; i++) for (j=lstart; j<lstart+lend; j++)
                    if (v[j+i*nx]>0 && v[j+i*nx]<mn) mn=v[j+i*nx];
                ss=mn-1;
                for (i=0; i<ny; i++) {
                    nmin[i]=mn;
                    for (j=0; j<lend; j++) {
                        iv=v[j+lstart+i*nx];
                        if (iv<1) vout[j+i*nx]=0;
                        else { mx=iv-ss;
                            if (idyn==1) mx=(mx+1)/2;
                            else if (idyn==2) mx=(mx+2)/3;
                            if (mx<1) mx=1;
                            vout[j+i*nx]=mx; } } } }
                    else if (ids==2) {
                mx=0;
                for (i=0; i<ny; i++) for (j=lstart; j<lstart+lend; j++) if (mx<v[j+i*nx]) mx=v[j+i*nx];
                // The offset leaves 9·(idyn+1) levels under the block maximum, so the maximum maps
                // to 9 after compression: mx=40 with idyn=1 gives ss=22, 40-22=18, (18+1)/2=9.
                // Samples at or below ss clamp to 1.
                if (idyn==0) { ss=mx-9; if (ss<0) ss=0; }
                else if (idyn==1) { ss=mx-18; if (ss<0) ss=0; }
                else { ss=mx-27; if (ss<0) ss=0; }
                for (i=0; i<ny; i++) {
                    nmin[i]=ss+1;
                    for (j=0; j<lend; j++) {
                        iv=v[j+lstart+i*nx];
                        if (iv<1) vout[j+i*nx]=0;
                        else { mn=iv-ss;
                            if (idyn==1) mn=(mn+1)/2;
                            else if (idyn==2) mn=(mn+2)/3;
                            if (mn<1) mn=1;
                            vout[j+i*nx]=mn; } } } }
                    else for (i=0; i<ny; i++) { nmin[i]=1;
                                for (j=0; j<lend; j++) {
                                     mn=v[j+lstart+i*nx];
                                     if (mn<1) vout[j+i*nx]=0;
                                     else { if (idyn==1) mn=(mn+1)/2;
                                         else if (idyn==2) mn=(mn+2)/3;
                                         if (mn<1) mn=1;
                                         vout[j+i*nx]=mn;
                                      }
                                } // j
                            } // i
    } //  void scal(v,nx,ny,ils,idyn,ids,vout,istart,iend,nmin)


//   void dyna(v,nx,ny,istart,iend,nmax,nmin) # Gets minimum and maximum amplitude in each array row
   static final public void dyna(int v[], int nx, int ny, int istart, int iend, int nmax[], int nmin[]) {

        int i, j, lend, lstart, mn, mx;

        // Same window clamping as scal, but samples are read in place.
        lstart=istart; lend=iend;
        if (istart<0) lstart=0;
        if (istart>=nx) lstart=nx-1;
        if (istart+iend>nx) lend=nx-lstart;
        for (i = 0; i<ny; i++) {
            // Only positive samples count. A row with none ends with nmax 0 and nmin 30000. A row
            // whose positive samples are all equal gets nmax raised by one, so all-5 gives 5 and
            // 6.
            mn = 30000;
            mx = 0;
            for (j=lstart; j<lstart+lend; j++){
                if (v[j+i*nx]>0) {
                   if (mx<v[j+i*nx]) mx=v[j+i*nx];
                   if (mn>v[j+i*nx]) mn=v[j+i*nx];}}
            nmax[i]=mx;
            nmin[i]=mn;
            if (nmin[i]==nmax[i]) nmax[i]=nmax[i]+1;}
    }


    /**
     * Blends n_a into aa_mean and aa_var according to the weight
     */
    static final public void noiseMergeWithAncestor(float[] n_a, float[] aa_mean, float[] aa_var,  float weight){
        // The loop length comes from aa_mean, so n_a and aa_var must be at least as long. Weight 1
        // replaces both arrays with n_a and weight 0 leaves them; both move toward the same n_a.
        float oneMinusWeight = 1f - weight;

        for (int i = 0; i< aa_mean.length; i++){
            aa_mean[i] = (n_a[i]*weight + aa_mean[i]*oneMinusWeight);
            aa_var[i] = (n_a[i]*weight + aa_var[i]*oneMinusWeight);
        }
    }


//   void nstat3(log_amp,nxx,nyy,ianc,anstat,sscale,iww) # Get noise baseline statistics in log scale
   static final public void nstat3(float log_amp[], int nxx, int  nyy, float ianc[], float anstat[], float sscale[], int iww) {

        // The scratch arrays hold 20 rows, hence the early return for larger nyy, which writes
        // nothing. astat starts at 1e10 so a window that nstat rejects, and leaves unwritten,
        // cannot beat the starting anstat.
        float astat[] = new float[20];
        float s      [] = new float[20];
        java.util.Arrays.fill(astat, 1.0e10f);

        int i, k, l, it1, it2;

        if (nyy > 20) return;

        for (i=0; i<nyy; i++) {
            anstat[i] = (float)(1.0e10);
            sscale[i] = (float)(1.e0);
        }

        // Slide a window of iww+1 samples in steps of iww/4
        for (it1=1; (it2=it1+iww)<=nxx; it1+=iww/4) {

            // Skip windows that contain flagged (negative) samples
            l=0;
            for (i=it1; i<=it2; i++) {
                if ( ianc[i-1] < 0 ) { l = 1; }
            }

            // Per row, a lower median replaces the kept one, and its spread is kept with it.
            if (l==0) {

                // Determine noise stats in window, in each range bin:
                nstat(log_amp,nxx,nyy,it1,it2,astat,s);

                for (k=0; k<nyy; k++) {
                    if (astat[k] < anstat[k]) {
                        anstat[k] = astat[k];
                        sscale[k] = s[k];
                    }
                }
            }
        }

        // A row that no window updated ends at 100 with spread 1.
        for (k=0; k<nyy; k++) {
            if (anstat[k]<-10) anstat[k]=(float)(-10.e0);
            if (anstat[k]>100) anstat[k]=(float)(100.e0);
            if (sscale[k]<.5) sscale[k]=(float)( 0.5e0);
            if (sscale[k]>1.5) sscale[k]=(float)( 1.5e0);
        }
    }


//   void nstat(log_amp,nxx,nyy,i1,i2,anstat,sscale) # noise stat in a data window
   static final public void nstat(float log_amp[], int nxx, int nyy, int i1, int i2, float anstat[], float sscale[]) {

        int i3, j, k, ix, jx, ix025, ix075, ic1, ic2;

        float b[] = new float[51];
        float ba, d, b75, b25;

        ic1 = 0;

        // The window length L=i2-i1+1 must be 7 to 50 and no more than nxx, otherwise nothing is
        // written. A window running past nxx is moved back so it ends at nxx and keeps L samples.
        if ((i2-i1+1)<MIN_DYN_RANGE || (i2-i1+1)>=51 || (i2-i1+1)>nxx) return;
        ix=i1; if (ix<1) { ix=1; jx=ix+i2-i1; }
        jx=i2; if (jx>nxx) { jx=nxx; ix=jx-i2+i1; }
        // After the descending sort, ix025 points at the middle element and ix075 at the element a
        // quarter of the way down: L=21 gives positions 11 and 6. anstat gets the median, and
        // sscale the gap from it up to that element, which is never negative.
        ix025=(i2-i1+2)/2;
        ix075=(i2-i1+4)/4;

        for (k=0; k<nyy; k++) {
            i3=0;
            // Samples are ranked after 1.44·ln, so log_amp values must be positive for finite
            // results.
            for (j = ix-1; j<jx; j++) {i3++; b[i3-1]=1.44f*(float)Math.log(log_amp[j + k*nxx]); }
            // Sort the window in descending order
            for (j=1; j<=i2-i1; j++){
                d=b[j-1];
                ba=-1e10f;
                for (ic2=j; ic2<=i2-i1+1; ic2++){
                    if (ba<b[ic2-1]) { ba=b[ic2-1]; ic1=ic2; }}
                b[j-1]=ba; b[ic1-1]=d;}

            b25=b[ix025-1];
            b75=b[ix075-1];
            anstat[k]=b25;
            sscale[k]=b75-b25;}
    }


//   void psdfft(x,nx,psd,nblk,nfreq,wgt_psd,blk_intvl,fft_len,hdig,scal_fac,fmax,fmin,dnu) # Block power spectra and band power of each block
   static final public void psdfft(float x[], int nx, float psd[], int nblk, int nfreq, float wgtPsd[], int blkIntvl, int fftLen, int hdig, float scalFac, float fmax, float fmin, float dnu){

        float    y[]=new float[2580], p[]=new float[2580],  big, sml, val, sum;
        int i, ifd, jf, ix1, ix2, int1, int2, nblk_digl, ifmax, ifmin;

        // The block length must be a power of two from 32 to 1024 and hdig must be 1 or 2;
        // otherwise nothing is written.
        if (fftLen!=32 && fftLen!=64 && fftLen!=128 && fftLen!=256 && fftLen!=512 && fftLen!=1024) return;

        if (hdig!=1 && hdig!=2) return;

        ifd=fftLen-1;   // FFT block length minus 1
        int1=fftLen/2;
        int2=int1+1;   //Length of half fft
        nblk_digl=hdig*2+1;
        // Half of the taper; fftLen may be up to 1024
        float ywindow[]=new float[512];
        // ywindow[i-1]=sin²(i·π/fftLen) for i up to fftLen/2. It is mirrored onto both halves
        // below and rebuilt per call because it depends on fftLen.
        val=3.141592f/fftLen;    //Hanning window
        for (i=1; i<=int1; i++){    //Computed for this call's block length
            float sn=(float)Math.sin(i*val);
            ywindow[i-1]=sn*sn; }
        // Block i starts at (i-1)·blkIntvl and is blanked (zero psd, weight -1) once that start
        // passes nx+blkIntvl-fftLen. With nx=1000, fftLen=256 and blkIntvl=128 the limit is 872:
        // block 7 at 768 reads up to 1023, and block 8 at 896 is blank.
        jf=-blkIntvl;
        ix2=nx+blkIntvl-fftLen;
        for (i=1; i<=nblk; i++){        //Do each time block
            jf=jf+blkIntvl;
            if (jf>ix2) {
                for (int k=1; k<=nfreq; k++){ psd[i-1+(k-1)*nblk] = (float)(0.0); }
                wgtPsd[i-1]=(float)(-1.0);}
            else {
                ix1=jf-1;       // Find mean for this segment
                sum=(float)(0.0);
                big=(float)(-1.0e10);
                sml=(float)(1.0e10);
                val=(float)(0.0);
                for (int j=0; j<fftLen; j++){
                    ix1+=1;
                    // Past nx, val keeps the last value read, so a block that runs off the end is
                    // padded with x[nx-1]/scalFac.
                    if (ix1<nx) val=x[ix1]/scalFac;  //Add input data
                    if ( big<val ) big = val;
                    if ( sml>val ) sml = val;
                    y[j]=val;
                    sum+=val;}
                sum=sum/fftLen;
                // A block whose scaled range truncates below 7 is blanked like one outside the
                // data.
                if ((long)(big-sml)<MIN_DYN_RANGE){    // Check min/max values
                    for (int k=1; k<=nfreq; k++) psd[i-1+(k-1)*nblk] = (float)(0.0);
                    wgtPsd[i-1]=(float)(-1.0);}
                else {
                    // Mean removal and the taper run together; slot j and its mirror fftLen-1-j
                    // share one weight.
                    for (int j=0; j<int1; j++){   // Apply window to both halves
                        y[j]=(y[j]-sum)*ywindow[j];
                        y[ifd-j]=(y[ifd-j]-sum)*ywindow[j];}
                    // colt works on positions 1 to fftLen+2 with fftLen/2 complex points and uses
                    // p as its twiddle table, which the power values then overwrite.
                    y[fftLen]=(float)0.0; //Make sure last values are 0
                    y[fftLen+1]=(float)0.0;   //Make sure last values are 0
                    colt(int1,y,p,0,-1);

                    int z = 0;
                    // p[z1]=y[2z1]²+y[2z1+1]² for z1 from 0 to fftLen/2, giving fftLen/2+1 values.
                    for (int z1 = 0; z1<int2; z1++) { // Form square of complex fft result
                        z=z1*2;
                        p[z1]=(float)(y[z]*y[z]+y[z+1]*y[z+1]);
                    }

                    // Bins take consecutive p entries starting at p[1]. Widths run 1,1,2,4,8 … for
                    // hdig 1 and 1,1,1,1,2,2,4,4 … for hdig 2. A bin that would read past
                    // p[int2-1] gets 0 and the cursor stops, so every later bin is 0 too. Each sum
                    // is doubled.
                    int k=1;
                    int j = 1;       // Sum power into frequency bins
                    int n=nblk_digl;
                    for (int k1=1; k1<=nfreq; k1++){
                        sum=(float)(0.0);
                        if (n==1){n=hdig;j=j*2;}
                        else n=n-1;
                        if (k+j<=int2){
                            for (int k2=1; k2<=j; k2++) {k++; sum=sum+p[k-1];}}
                        psd[i-1+(k1-1)*nblk] = sum*2.0f;}

                    // Band limits are truncated bin numbers. ifmax resets to int2 when it falls
                    // outside (1, int2], and ifmin rises to 1. fmin=2, fmax=20 and dnu=0.5 sum
                    // p[3] to p[39].
                    ifmax=(int)(fmax/dnu);                // Sum power between fmin and fmax
                    ifmin=(int)(fmin/dnu);
                    if (ifmax>int2 || ifmax<=1) ifmax=int2;
                    if (ifmin<1) ifmin=1;
                    sum=(float)(0.0);
                    for (int j1=ifmin-1; j1<ifmax; j1++) sum=sum+p[j1];
                    wgtPsd[i-1]=sum*2.0f;} } }
    }


//        colt(idl,a,w,ih,isign) # complex transform on 1-based interleaved re/im data, w holds the twiddle table
   static final public void colt(int idl, float a[], float w[], int ih, int isign){

        int ideltp[] = new int[16];
        int ndig, ns, nh, n2, post, run, dir;

        // transform length
        if (idl-14<=0) ndig=(int)Math.pow(2.0, idl); else ndig=idl/2*2;

        // successive halvings of ndig/2 down to 1
        ideltp[0]=ndig/2;
        ns=1;
        do {
            ns++;
            ideltp[ns-1]=ideltp[ns-2]/2;
        } while (ideltp[ns-1]-1 > 0);

        float scale=1.0f/ndig;
        float sgn=isign;
        float negSgn=-isign;
        float arg=3.1415927f*scale;
        float dsn=(float)Math.sin(arg);
        float sn2=(float)Math.sin(arg*0.5f);
        float fac=sn2*sn2*-4.0f;
        float sn=0.0f;
        int mm=ndig+1;
        int mr=ndig+2;
        int mr2=(ndig<<1)+3;
        // twiddle table built by sine recurrence
        for (int i=1; i<=mm; i+=2){
            float am=sn*sgn;
            w[mr-i]=sn;
            w[ndig+i]=-sn;
            w[i+1]=am;
            w[mr2-i]=am;
            dsn=fac*sn+dsn;
            sn+=dsn;
        }

        nh=ndig+1;
        n2=nh<<1;
        // With psdfft's call (ih=0, isign=-1) the loop runs twice: butterflies and bit reversal
        // first, since post is 0, then only the split step, after which run=0 ends the loop. With
        // isign=+1 and ih=0, one pass does the split step and then the butterflies.
        if (ih-isign>=0) post=0; else post=1;
        do {
            run=1;
            if (post!=0) {
                // split step between the half-length complex and the real transform
                for (int i=1; i<=nh; i+=2){
                    float wi=negSgn*w[i+1];
                    float wr=sgn*w[i];
                    int j=n2-i;
                    float sr=a[i]+a[j];
                    float dr=a[i]-a[j];
                    float si=a[i+1]+a[j+1];
                    float di=a[i+1]-a[j+1];
                    float tr=wr*si+wi*dr;
                    float ti=wr*dr-wi*si;
                    a[i]=sr-tr;
                    a[j]=sr+tr;
                    a[i+1]=ti+di;
                    a[j+1]=ti-di;
                }
                if (isign<=0) run=0;
            }
            if (run!=0) {
                post=1;
                // butterfly passes
                for (int l=1; l<=ns; l++){
                    // For ndig=16, pass 1 is one group with span 16 and pass 4 is eight groups
                    // with span 2. idx counts groups in bit-reversed order and picks each group's
                    // twiddle.
                    int ngroup=ideltp[ns-l];
                    int span=ideltp[l-1]*2;
                    int step=span+span;
                    int base=-step-1;
                    int idx=0;
                    for (int g=1; g<=ngroup; g++){
                        int iw=idx<<2;
                        float wr=w[iw+1];
                        float wi=w[iw+2];
                        base+=step;
                        int mid=base+span;
                        int kq=mid;
                        for (int kp=base+2; kp<=mid; kp+=2){
                            kq+=2;
                            float ar=a[kp];
                            float ai=a[kp+1];
                            float br=a[kq];
                            float bi=a[kq+1];
                            float tr=br*wr+bi*wi;
                            float ti=bi*wr-br*wi;
                            a[kq]=ar-tr;
                            a[kq+1]=ai-ti;
                            a[kp]=ar+tr;
                            a[kp+1]=ai+ti;
                        }
                        // bit-reversed counter step
                        int bit=0;
                        // Adds one to idx in reversed bit order over steps ndig/4 down to 1: set
                        // steps are cleared until a clear one is found and added.
                        for (int m=2; m<=ns; m++){
                            bit=ideltp[m-1];
                            if (idx-bit<0) break;
                            idx-=bit;
                        }
                        idx+=bit;
                    }
                }
                // bit-reversal permutation
                int j=0;
                int kk=-1;
                for (int i=1; i<=ndig; i++){
                    kk+=2;
                    // j is the bit-reversed partner of complex index i-1; swapping only when j≥i
                    // exchanges each pair once and skips fixed points.
                    if (j-i>=0) {
                        float tr=a[kk];
                        float ti=a[kk+1];
                        int jj=j+j+1;
                        a[kk]=a[jj];
                        a[kk+1]=a[jj+1];
                        a[jj]=tr;
                        a[jj+1]=ti;
                    }
                    int bit=0;
                    for (int m=1; m<=ns; m++){
                        bit=ideltp[m-1];
                        if (j-bit<0) break;
                        j-=bit;
                    }
                    j+=bit;
                }
                // The first complex value is copied past the last one, so the split step's j=n2-1
                // has its partner.
                a[n2-1]=a[1];
                a[n2]=a[2];
            }
        } while ((dir=ih+isign)<0 && run!=0);

        // normalization
        float norm=0.0f;
        // On psdfft's path run is 0, so the factor is 0.5/ndig, which is 1/fftLen. A full run
        // ending with dir 0 scales by 2/ndig, and other full runs by 0.5.
        if (run!=0) {
            if (dir==0) norm=2.0f;
            else scale=1.0f;
        }
        if (dir!=0 || run==0) norm=0.5f;
        float factor=scale*norm;
        for (int i=1; i<=n2; i++){
            a[i]*=factor;
        }
  }

  } //class Sonolib
